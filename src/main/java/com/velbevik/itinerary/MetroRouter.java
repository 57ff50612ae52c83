/*
 * Finds metro itineraries between two geographic points over a station graph stored in flat binary
 * int and double files under dataDir. setTransitEndpoints must run first: it finds candidate
 * stations near each end through a tile grid whose size open() reads. computeRoute then runs a
 * best-first search from the start stations, pricing walks, rides and line changes. When a
 * destination station is reached, it rebuilds the node path, fills the point list and has
 * buildSteps emit ENTER, STOP, TRANSIT, TAKEMETRO and EXIT instructions. Most files are opened
 * lazily on first read, kept in fields across calls and released by close().
 */
package com.velbevik.itinerary;

import android.content.Context;
import android.util.SparseArray;

import com.velbevik.enums.InstructionType;
import com.velbevik.enums.TurnType;
import com.velbevik.data.TurnInstruction;
import com.velbevik.model.IndexedGeoPoint;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.osm.geo.SearchNode;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.NullTarget;
import com.velbevik.util.XmlValueParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import org.xml.sax.InputSource;

public final class MetroRouter extends RouteFinder {
	private RandomAccessFile tileDefFile;
	/**
	 * Tile grid size read in open(); tile ids run row-major, id = row * lonTileCount + column,
	 * over latTileCount * lonTileCount tiles.
	 */
	private int latTileCount;
	private int lonTileCount;
	/**
	 * These four readers and tileDefFile stay null until their read method first opens them, and
	 * close() nulls them again so a later read reopens them.
	 */
	private RandomAccessFile adjacencyFile;
	private RandomAccessFile wayNameFile;
	private RandomAccessFile nodeCoordFile;
	private RandomAccessFile stationLinesFile;
	/**
	 * First and last station coordinates of the latest route found by computeRoute; reset() clears
	 * them.
	 */
	public org.pellatec.track.GeoPoint startCoord;
	public org.pellatec.track.GeoPoint endCoord;
	/**
	 * Route cost left by computeRoute: the last station's accumulated cost minus the first walk
	 * term, so the walks at both ends are excluded; 0 when no route is found or the path has a
	 * single station.
	 */
	public double cost;
	/**
	 * True after open() and after a route is found; false once a search empties its open set
	 * without reaching a destination.
	 */
	boolean routeValid;

	public MetroRouter(Context context, String dbPath) {
		super(context, dbPath);
	}

	@Override
	public final void open() {
		super.open();
		this.cost = 0.0;
		this.routeValid = true;
		try {
			// If the plist or a key is missing, the exception is swallowed and both counts keep
			// their previous values.
			HashMap<String, String> values = new XmlValueParser(new InputSource(new FileInputStream(this.dataDir + "/metro_tile_def.plist")), "key", "integer").getValues();
			this.latTileCount = new Integer(values.get("LAT_NB_TILES")).intValue();
			this.lonTileCount = new Integer(values.get("LON_NB_TILES")).intValue();
		}
		catch(Exception e) {
		}
	}

	@Override
	public final void reset() {
		super.reset();
		this.startCoord = null;
		this.endCoord = null;
	}

	@Override
	public final void close() {
		super.close();
		// Each file is closed in its own try, so a failure on one still lets the rest be closed.
		try {
			if(this.tileDefFile != null) {
				this.tileDefFile.close();
				this.tileDefFile = null;
			}
		}
		catch(Exception e) {
		}

		try {
			if(this.adjacencyFile != null) {
				this.adjacencyFile.close();
				this.adjacencyFile = null;
			}
		}
		catch(Exception e) {
		}

		try {
			if(this.wayNameFile != null) {
				this.wayNameFile.close();
				this.wayNameFile = null;
			}
		}
		catch(Exception e) {
		}

		try {
			if(this.nodeCoordFile != null) {
				this.nodeCoordFile.close();
				this.nodeCoordFile = null;
			}
		}
		catch(Exception e) {
		}

		try {
			if(this.stationLinesFile != null) {
				this.stationLinesFile.close();
				this.stationLinesFile = null;
			}
		}
		catch(Exception e) {
		}
	}

	/**
	 * Reads both node records and returns GeoUtils' distance; callers divide it by 600 for ride
	 * edges or scale it by 1.1 / 80 for walks.
	 */
	private double distanceBetween(int node1, int node2) throws IOException {
		IndexedGeoPoint from = this.readNodeCoord(node1);
		return GeoUtils.distanceBetween(((org.pellatec.track.GeoPoint)from), ((org.mapsforge.core.model.GeoPoint)this.readNodeCoord(node2)));
	}

	private double distanceFrom(int node1, org.pellatec.track.GeoPoint point) throws IOException {
		IndexedGeoPoint from = this.readNodeCoord(node1);
		return GeoUtils.distanceBetween(((org.pellatec.track.GeoPoint)from), ((org.mapsforge.core.model.GeoPoint)point));
	}

	/**
	 * The adjacency file is one int array used two ways: slot node + 1 holds the offset where that
	 * node's neighbour list starts, and the slots from that offset hold neighbour ids ending in
	 * -1. Slot n sits at byte n * 4, e.g. slot 10 at byte 40.
	 */
	private int readAdjacent(int node) throws IOException {
		if(this.adjacencyFile == null) {
			this.adjacencyFile = new RandomAccessFile(this.dataDir + "/adj_metro_node_dat.PNG", "r");
		}

		this.adjacencyFile.seek(node * 4);
		return this.adjacencyFile.readInt();
	}

	/**
	 * Reads a file parallel to the adjacency array, so callers pass the edge offset found while
	 * scanning neighbours, not a node id.
	 */
	private int readWayName(int node) throws IOException {
		if(this.wayNameFile == null) {
			this.wayNameFile = new RandomAccessFile(this.dataDir + "/metro_way_name_dat.PNG", "r");
		}

		this.wayNameFile.seek(node * 4);
		return this.wayNameFile.readInt();
	}

	// each node record is 24 bytes: two doubles and two ints
	private IndexedGeoPoint readNodeCoord(int node) throws IOException {
		if(this.nodeCoordFile == null) {
			this.nodeCoordFile = new RandomAccessFile(this.dataDir + "/coord_metro_node_dat.PNG", "r");
		}

		// Node n's record starts at byte n * 24, e.g. node 3 at byte 72; the fields are read in
		// file order, and the resulting index and rank drive edge pricing and station filtering.
		this.nodeCoordFile.seek(node * 24);
		return new IndexedGeoPoint(this.nodeCoordFile.readDouble(), this.nodeCoordFile.readDouble(), this.nodeCoordFile.readInt(), this.nodeCoordFile.readInt());
	}

	/**
	 * If a lookup throws, the exception is swallowed and that station list keeps its previous
	 * value; a null result means no station lies within range, which makes computeRoute return 0.
	 */
	public final void setTransitEndpoints(org.pellatec.track.GeoPoint startCoord, org.pellatec.track.GeoPoint endCoord) {
		this.startPoint = startCoord;
		this.endPoint = endCoord;
		new NullTarget();
		try {
			this.startStations = this.findStationsNear(startCoord);
		}
		catch(Exception e) {
		}

		new NullTarget();
		try {
			this.endStations = this.findStationsNear(endCoord);
		}
		catch(Exception e) {
		}
	}

	/**
	 * Returns 1 when a route is found and 0 otherwise: when a station list or point is null, when
	 * the search exhausts its nodes or is cancelled, or when any Exception occurs mid-search.
	 */
	public final int computeRoute(List<? super IndexedGeoPoint> points, ArrayList<TurnInstruction> instructions) throws IOException {
		int result;
		if(this.startStations != null && this.endStations != null && this.startPoint != null && this.endPoint != null) {
			CostComparator comparator = new CostComparator(this);
			PriorityQueue<SearchNode> queue = new PriorityQueue<SearchNode>(100, comparator);
			// openNodes maps the ids of queued nodes so a cheaper path can find and update their
			// entries; closedNodes holds expanded nodes, which are never relaxed again.
			Map<Integer, SearchNode> openNodes = new HashMap<Integer, SearchNode>();
			SparseArray<SearchNode> closedNodes = new SparseArray<SearchNode>();

			for(Integer station : (LinkedList<Integer>) this.startStations) {
				double walkDistance = this.distanceFrom(station.intValue(), this.startPoint);
				// Seed cost is the walk term 1.1 * distance / 80 plus a fixed 5.0, and totalCost
				// adds distance to endPoint / 600 as the estimate; e.g. a station 400 from the
				// start gets cost 5.5 + 5 = 10.5.
				SearchNode node = new SearchNode(station, 1.1 * walkDistance / 80.0 + 5.0, walkDistance * 1.1 / 80.0 + this.distanceFrom(station.intValue(), this.endPoint) / 600.0 + 5.0, -100, -100, null);
				queue.add(node);
				openNodes.put(station, node);
			}

			closedNodes.clear();
			search: {
				try {
					LinkedList<Integer> targets = (LinkedList<Integer>) this.endStations;
					LinkedList<Integer> path = new LinkedList<Integer>();
					// Queue and map gain and lose the same nodes, so testing the map's size tracks
					// the queue.
					while(openNodes.size() != 0 && !this.cancelled) {
						SearchNode current = queue.poll();
						openNodes.remove(current.nodeId);
						// node -1 marks arrival at one of the destination stations
						if(current.nodeId.intValue() == -1) {
							// The marker's parent is the destination station it came from;
							// following parents back to the seed, which has no parent, and
							// prepending each id yields the path in start-to-end order.
							SearchNode step = current.parent;
							// Cost is taken from the last station, not the marker, so the final
							// walk to endPoint is left out.
							this.cost = step.cost;
							this.endCoord = this.readNodeCoord(step.nodeId.intValue());
							path.clear();
							path.add(step.nodeId);
							while(step.parent != null) {
								step = step.parent;
								path.add(0, step.nodeId);
							}

							// Subtracts the walk term from the first station's seed, leaving the
							// fixed 5.0 plus ride and change costs.
							this.cost -= 1.1 * this.distanceFrom(step.nodeId.intValue(), this.startPoint) / 80.0;
							this.startCoord = this.readNodeCoord(step.nodeId.intValue());
							// A one-station path means start and destination share a station: no
							// steps are built, cost is 0, and the emptied path adds no points.
							if(path.size() > 1) {
								this.buildSteps(path, instructions);
							}
							else {
								this.cost = 0.0;
								path.removeLast();
							}

							for(Integer id : path) {
								IndexedGeoPoint coord = this.readNodeCoord(id.intValue());
								if(coord.index > 0) {
									points.add(coord);
								}
							}

							path.clear();
							closedNodes.clear();
							// This clears the list object held in endStations, so a new
							// setTransitEndpoints call is needed before routing again.
							targets.clear();
							this.routeValid = true;
							break search;
						}

						closedNodes.put(current.nodeId, current);
						// Neighbour scan: slot id + 1 gives the list offset, read until the -1
						// sentinel; each edge offset also indexes the way name and direction files
						// for that link.
						int edge = this.readAdjacent(current.nodeId.intValue() + 1);
						while(true) {
							int neighbor = this.readAdjacent(edge);
							if(neighbor == -1) {
								// At the sentinel, a current node that is a destination offers the
								// single -1 marker its own cost plus the final walk; the marker's
								// totalCost carries no estimate, and only a strictly lower cost
								// replaces its parent.
								if(targets.contains(current.nodeId)) {
									double arrivalCost = 1.1 * this.distanceFrom(current.nodeId.intValue(), this.endPoint) / 80.0 + current.cost;
									SearchNode arrival = openNodes.get(-1);
									if(arrival == null) {
										SearchNode marker = new SearchNode(-1, arrivalCost, arrivalCost, -100, -100, current);
										openNodes.put(marker.nodeId, marker);
										queue.add(marker);
										break;
									}

									if(arrivalCost < arrival.cost) {
										// PriorityQueue does not reorder entries whose fields
										// change, so the node is removed before its costs change
										// and added back after.
										queue.remove(arrival);
										arrival.cost = arrivalCost;
										arrival.totalCost = arrivalCost;
										arrival.wayName = -100;
										arrival.direction = -100;
										arrival.parent = current;
										queue.add(arrival);
									}
								}
								break;
							}

							// Expanded neighbours are skipped, so a node's cost is fixed once it
							// has been polled.
							if(closedNodes.get(neighbor) != null) {
								++edge;
								continue;
							}

							int wayName = this.readWayName(edge);
							int direction = this.readWayDirection(edge);
							double newCost = current.cost;
							IndexedGeoPoint from = this.readNodeCoord(current.nodeId.intValue());
							IndexedGeoPoint to = this.readNodeCoord(neighbor);
							if(from.index == 0 && to.index == 0) {
								newCost += this.distanceBetween(current.nodeId.intValue(), neighbor) / 600.0;
							}
							else if(from.index == 0 && to.index != 0) {
								// Stepping from an index-0 node onto a nonzero one adds a flat 0.5
								// to the distance / 600 term.
								newCost += this.distanceBetween(current.nodeId.intValue(), neighbor) / 600.0 + 0.5;
							}
							else if(from.index != 0 && to.index == 0) {
								newCost += this.distanceBetween(current.nodeId.intValue(), neighbor) / 600.0;
								// The same way name as the edge that reached current, with a
								// different direction, adds 4.5, unless current's direction is -1.
								if(current.wayName == wayName && (current.direction != -1) && current.direction != direction) {
									newCost += 4.5;
								}
							}
							else if(from.index != 0 && (to.index != 2) && (to.index != 2)) {
								// Reached when both nodes have a nonzero index and the target's
								// index is not 2. A named way costs distance / 600 plus 0.5, or
								// plus 4.5 (5.0 - 0.5) when it continues current's way in another
								// direction; e.g. 1200 along the same way and direction costs 2 +
								// 0.5 = 2.5.
								if(wayName != -1) {
									if(current.wayName == wayName && (current.direction != -1) && current.direction != direction) {
										newCost += this.distanceBetween(current.nodeId.intValue(), neighbor) / 600.0 + 5.0 - 0.5;
									}
									else {
										newCost += 0.5 + this.distanceBetween(current.nodeId.intValue(), neighbor) / 600.0;
									}
								}
								else {
									// Way name -1 is priced as a walk, 1.1 * distance / 80, plus
									// 4.5 when the node before current has a different rank.
									newCost += 1.1 * this.distanceBetween(current.nodeId.intValue(), neighbor) / 80.0;
									if(current.parent != null && (this.readNodeCoord(current.parent.nodeId.intValue()).rank != from.rank)) {
										newCost += 4.5;
									}
								}
							}
							else if(from.index != 1 && from.index != 2 && (to.index == 2)) {
								if(from.rank != to.rank) {
									newCost += this.distanceBetween(current.nodeId.intValue(), neighbor) / 600.0;
									if(current.wayName == wayName && (current.direction != -1) && current.direction != direction) {
										newCost += 4.5;
									}
									else {
										newCost += 0.5;
									}
								}
							}
							else if(from.index == 2 && to.index == 2) {
								newCost += this.distanceBetween(current.nodeId.intValue(), neighbor) / 600.0;
								// Unlike the earlier branches, this check has no exception for a
								// direction of -1.
								if(current.wayName == wayName && current.direction != direction) {
									newCost += 4.5;
								}
								else {
									newCost += 0.5;
								}
							}
							else if(from.index == 2 && to.index != 0 && (to.index != 2)) {
								// Between different ranks, the distance term is charged with 0.5,
								// or 4.5 when continuing current's way in another direction; 0.5
								// applies first when current's parent shares from's rank. Equal
								// ranks cost a flat 4.5.
								if(from.rank != to.rank) {
									newCost += this.distanceBetween(current.nodeId.intValue(), neighbor) / 600.0;
									if(from.rank == this.readNodeCoord(current.parent.nodeId.intValue()).rank) {
										newCost += 0.5;
									}
									else if(current.wayName == wayName && current.direction != direction) {
										newCost += 4.5;
									}
									else {
										newCost += 0.5;
									}
								}
								else {
									newCost += 4.5;
								}
							}

							// New neighbours get totalCost = cost + distance to endPoint / 600; a
							// known one is updated only on a strictly lower cost, so ties keep the
							// first parent.
							SearchNode known = openNodes.get(neighbor);
							if(known == null) {
								SearchNode next = new SearchNode(neighbor, newCost, newCost + this.distanceFrom(neighbor, this.endPoint) / 600.0, wayName, direction, current);
								openNodes.put(next.nodeId, next);
								queue.add(next);
							}
							else if(newCost < known.cost) {
								queue.remove(known);
								known.cost = newCost;
								known.totalCost = newCost + this.distanceFrom(neighbor, this.endPoint) / 600.0;
								known.wayName = wayName;
								known.direction = direction;
								known.parent = current;
								queue.add(known);
							}

							// The next slot is both the next neighbour and the next edge in the
							// way name and direction files.
							++edge;
						}
					}

					// No destination was reached: the target list is cleared as on success, cost
					// is reset, and the route is marked invalid.
					targets.clear();
					this.cost = 0.0;
					this.routeValid = false;
				}
				catch(Exception e) {
					openNodes.clear();
					return 0;
				}
				catch(Throwable t) {
					openNodes.clear();
					throw t;
				}

				openNodes.clear();
				return 0;
			}

			// Reached only through break search after a route was built.
			openNodes.clear();
			result = 1;
		}
		else {
			result = 0;
		}

		return result;
	}

	/**
	 * Turns the station path into instructions: ENTER at the first node, STOP where a later ride
	 * starts, EXIT at the last. For each node it finds the edge to the next node by scanning the
	 * neighbour list. Way name -1 starts the walking handling below; a named edge yields TAKEMETRO
	 * with its way name and direction, after which stops whose following edge keeps the same way
	 * name are passed over.
	 */
	private void buildSteps(List<Integer> nodes, ArrayList<TurnInstruction> steps) throws IOException {
		int count = nodes.size();
		int position = 0;
		while(position < count) {
			int nodeId = nodes.get(position).intValue();
			IndexedGeoPoint station = this.readNodeCoord(nodeId);
			TurnInstruction step = new TurnInstruction();
			step.travelMode = InstructionType.METRO;
			step.location = station;
			step.startId = station.rank;
			step.midId = -1;
			step.endId = -1;
			if(position == 0) {
				step.turnType = TurnType.ENTER;
			}
			else if(position == count - 1) {
				step.turnType = TurnType.EXIT;
				steps.add(step);
				return;
			}
			else {
				step.turnType = TurnType.STOP;
			}

			steps.add(step);
			int nextId = nodes.get(position + 1).intValue();
			int edge = this.readAdjacent(nodeId + 1);
			while(true) {
				int neighbor = this.readAdjacent(edge);
				// If the next node is not a neighbour, the scan stops at the -1 sentinel and edge
				// points at that slot.
				if(neighbor == -1 || neighbor == nextId) {
					break;
				}

				++edge;
			}

			int wayName = this.readWayName(edge);
			if(wayName == -1) {
				// walking links between stations: emit transits until a metro way is reached
				while(wayName == -1) {
					// A walk to a node of different rank emits TRANSIT naming the next rank, still
					// placed at the current station.
					int nextRank = this.readNodeCoord(nextId).rank;
					if(station.rank != nextRank) {
						TurnInstruction transit = new TurnInstruction();
						transit.travelMode = InstructionType.METRO;
						transit.location = station;
						transit.startId = nextRank;
						transit.midId = -1;
						transit.endId = -1;
						transit.turnType = TurnType.TRANSIT;
						steps.add(transit);
					}

					++position;
					// Reaching the last node while still walking emits EXIT at the walk's starting
					// station; the check below then returns.
					if(position == count - 1) {
						TurnInstruction exit = new TurnInstruction();
						exit.travelMode = InstructionType.METRO;
						exit.location = station;
						exit.startId = station.rank;
						exit.midId = -1;
						exit.endId = -1;
						exit.turnType = TurnType.EXIT;
						steps.add(exit);
						break;
					}

					int followingId = nodes.get(position + 1).intValue();
					edge = this.readAdjacent(nextId + 1);
					while(true) {
						int neighbor = this.readAdjacent(edge);
						if(neighbor == -1 || neighbor == followingId) {
							break;
						}

						++edge;
					}

					wayName = this.readWayName(edge);
					nextId = followingId;
				}
			}

			if(position == count - 1) {
				return;
			}

			int lineNodeId;
			// An edge direction of -1 skips the next node, and the ride is described by the edge
			// leaving it instead; e.g. for path A, B, C with A->B at direction -1, the way and
			// direction come from B->C.
			if(this.readWayDirection(edge) == -1) {
				++position;
				lineNodeId = nodes.get(position + 1).intValue();
				edge = this.readAdjacent(nextId + 1);
				while(true) {
					int neighbor = this.readAdjacent(edge);
					if(neighbor == -1 || neighbor == lineNodeId) {
						break;
					}

					++edge;
				}

				this.readWayDirection(edge);
			}
			else {
				lineNodeId = nextId;
			}

			TurnInstruction ride = new TurnInstruction();
			ride.travelMode = InstructionType.METRO;
			ride.location = station;
			ride.turnType = TurnType.TAKEMETRO;
			ride.startId = this.readWayName(edge);
			ride.midId = this.readWayDirection(edge);
			ride.endId = -1;
			steps.add(ride);
			++position;
			// The inner loop stops one short of the last node, so the outer loop then emits EXIT
			// there; otherwise it leaves position on the node where the next STOP begins.
			if(position != count - 1) {
				// skip the stops that stay on the same way
				int aheadId = nodes.get(position + 1).intValue();
				int aheadEdge = this.readAdjacent(lineNodeId + 1);
				while(true) {
					int neighbor = this.readAdjacent(aheadEdge);
					if(neighbor == -1 || neighbor == aheadId) {
						break;
					}

					++aheadEdge;
				}

				int aheadWay = this.readWayName(aheadEdge);
				while(position < count && wayName == aheadWay) {
					++position;
					if(position == count - 1) {
						break;
					}

					int afterId = nodes.get(position + 1).intValue();
					int afterEdge = this.readAdjacent(aheadId + 1);
					while(true) {
						int neighbor = this.readAdjacent(afterEdge);
						if(neighbor == -1 || neighbor == afterId) {
							break;
						}

						++afterEdge;
					}

					aheadWay = this.readWayName(afterEdge);
					aheadId = afterId;
				}
			}
		}
	}

	/**
	 * Unlike the other readers, this opens the direction file on every call and closes it in
	 * finally, caching nothing; slots match readWayName.
	 */
	private int readWayDirection(int node) throws IOException {
		RandomAccessFile file = new RandomAccessFile(this.dataDir + "/metro_way_direction_dat.PNG", "r");
		try {
			file.seek(node * 4);
			return file.readInt();
		}
		finally {
			file.close();
		}
	}

	/**
	 * Returns up to five station ids within 1500 of point as a LinkedList, nearest first after
	 * pruning, or null when none qualify; the shared tileIds list is cleared before and after use.
	 */
	private Object findStationsNear(org.pellatec.track.GeoPoint point) throws IOException {
		System.currentTimeMillis();
		int tileCount = this.latTileCount * this.lonTileCount;
		int candidate = 0;
		int tile = -1;
		while(true) {
			// Linear scan of 32-byte tile records, four doubles forming a MapRegion, for the first
			// tile containing point; if none does, tile stays -1.
			if(candidate < tileCount) {
				if(this.tileDefFile == null) {
					this.tileDefFile = new RandomAccessFile(this.dataDir + "/metro_tile_def_dat.PNG", "r");
				}

				this.tileDefFile.seek(candidate * 32);
				if(new MapRegion(this.tileDefFile.readDouble(), this.tileDefFile.readDouble(), this.tileDefFile.readDouble(), this.tileDefFile.readDouble()).containsPoint(point)) {
					tile = candidate;
				}
				else {
					++candidate;
					continue;
				}
			}

			break;
		}

		// the containing tile first, then its surrounding tiles
		this.tileIds.clear();
		this.tileIds.add(Integer.valueOf(tile));
		// Neighbours form the 3x3 block around the tile, clamped to the grid; e.g. with
		// lonTileCount 4, tile 5 is row 1, column 1, and tiles 0, 1, 2, 4, 6, 8, 9, 10 follow it.
		int column = tile % this.lonTileCount;
		int row = tile / this.lonTileCount;
		int neighbourRow = row - 1 < 0 ? 0 : row - 1;
		while(true) {
			if((neighbourRow < this.latTileCount) && (neighbourRow <= row + 1)) {
				int neighbourColumn = column - 1 < 0 ? 0 : column - 1;
				while(true) {
					if(neighbourColumn < this.lonTileCount && neighbourColumn <= column + 1) {
						if(neighbourRow != row || neighbourColumn != column) {
							this.tileIds.add(Integer.valueOf(this.lonTileCount * neighbourRow + neighbourColumn));
						}

						++neighbourColumn;
					}
					else {
						break;
					}
				}

				++neighbourRow;
				continue;
			}

			break;
		}

		ArrayList<Integer> stations = new ArrayList<Integer>();
		ArrayList<Double> distances = new ArrayList<Double>();
		ArrayList<ArrayList<Integer>> stationLines = new ArrayList<ArrayList<Integer>>();
		RandomAccessFile indexFile = null;
		readIndex: {
			try {
				indexFile = new RandomAccessFile(this.dataDir + "/tile_index_metro_dat.PNG", "r");
				for(Integer tileId : this.tileIds) {
					// Tile t covers node ids from the int at byte t * 4 up to, but not including,
					// the int after it; consecutive tiles therefore share boundary values, and an
					// empty tile has first == last.
					indexFile.seek(tileId.intValue() * 4);
					int first = indexFile.readInt();
					int last = indexFile.readInt();
					for(int nodeId = first; nodeId < last; ++nodeId) {
						IndexedGeoPoint station = this.readNodeCoord(nodeId);
						// Only nodes whose index is neither 0 nor 2 count as stations.
						if(station.index != 0 && station.index != 2) {
							double stationDistance = distance(station.latitude, station.longitude, point.latitude, point.longitude);
							int size = stations.size();
							// keep the five nearest stations closer than 1500, sorted by distance
							if(stationDistance < 1500.0 && (size < 5 || distances.get(distances.size() - 1) > stationDistance)) {
								int lastIndex = distances.size() - 1;
								// When five are kept, the farthest is dropped before a nearer one
								// is inserted; e.g. with 100, 300, 500, 700, 900 and a new 400,
								// 900 goes and 400 lands at position 2.
								if(size == 5) {
									Double farthest = distances.get(lastIndex);
									if(farthest > stationDistance) {
										stations.remove(size - 1);
										distances.remove(farthest);
									}
								}

								int stationCount = stations.size();
								int insertAt;
								// The first distance not below the new one ends the search, so an
								// equal distance is inserted before the existing entry.
								for(insertAt = 0; insertAt < stationCount && distances.get(insertAt) < stationDistance; ++insertAt) {
								}

								stations.add(insertAt, Integer.valueOf(nodeId));
								distances.add(insertAt, Double.valueOf(stationDistance));
							}
						}
					}
				}
			}
			catch(Exception e) {
				// A read error ends the scan early but keeps the stations gathered so far.
				if(indexFile != null) {
					indexFile.close();
				}

				break readIndex;
			}
			catch(Throwable t) {
				if(indexFile != null) {
					indexFile.close();
				}

				throw t;
			}

			indexFile.close();
		}

		this.tileIds.clear();
		int stationCount = stations.size();
		LinkedList<Integer> result;
		if(stationCount == 0) {
			distances.clear();
			result = null;
		}
		else {
			stationLines.clear();
			for(Integer stationId : stations) {
				// Station lines use the adjacency layout: slot id + 1 holds the offset of a
				// -1-terminated list of line ids.
				int entry = this.readStationLine(stationId.intValue() + 1);
				ArrayList<Integer> lines = new ArrayList<Integer>();
				while(true) {
					int line = this.readStationLine(entry);
					if(line == -1) {
						break;
					}

					lines.add(Integer.valueOf(line));
					++entry;
				}

				stationLines.add(lines);
			}

			// drop a station when a nearer one serving all of its lines reaches it sooner
			result = new LinkedList<Integer>();
			result.add(stations.get(0));
			// The nearest station is always kept; each later one is compared with every nearer
			// station, including ones already dropped.
			int index = 1;
			while(index < stationCount) {
				Integer stationId = stations.get(index);
				boolean keep = true;
				int other = 0;
				while(other < index) {
					ArrayList<Integer> otherLines = stationLines.get(other);
					boolean sharesAllLines = true;
					Iterator<Integer> iterator = stationLines.get(index).iterator();
					while(iterator.hasNext()) {
						if(!otherLines.contains(iterator.next())) {
							sharesAllLines = false;
							break;
						}
					}

					Integer otherId = stations.get(other);
					// A station is dropped when walking to a nearer station that shares all its
					// lines, then riding on (distance / 600), is cheaper than walking straight to
					// it. E.g. walks of 400 and 800 cost 5.5 and 11, so a 1200 ride (2) drops it,
					// since 7.5 < 11. An empty line list counts as shared.
					if(sharesAllLines && 1.1 * this.distanceFrom(otherId.intValue(), point) / 80.0 + this.distanceBetween(otherId.intValue(), stationId.intValue()) / 600.0 < 1.1 * this.distanceFrom(stationId.intValue(), point) / 80.0) {
						keep = false;
						break;
					}

					++other;
				}

				if(keep) {
					result.add(stationId);
				}

				++index;
			}

			stationLines.clear();
			stations.clear();
			distances.clear();
		}

		return result;
	}

	private int readStationLine(int node) throws IOException {
		if(this.stationLinesFile == null) {
			this.stationLinesFile = new RandomAccessFile(this.dataDir + "/station_lines_dat.PNG", "r");
		}

		this.stationLinesFile.seek(node * 4);
		return this.stationLinesFile.readInt();
	}
}
