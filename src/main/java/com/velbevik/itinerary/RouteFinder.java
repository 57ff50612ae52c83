/*
 * Finds a walking path between two points over a street graph read lazily from binary tables in
 * dataDir. setEndpoints or snapToStation fixes the ends. buildSteps maps each end to its nearest
 * node by a full scan, runs A* from one node to the other and turns the node path into points and
 * turn instructions. The tables stay open across runs until close or reset. The cancelled flag,
 * settable from another thread, stops the node scan and the search; open clears it and zeroes
 * travelTime.
 */
package com.velbevik.itinerary;

import android.content.Context;

import com.velbevik.data.TurnInstruction;
import com.velbevik.enums.InstructionType;
import com.velbevik.enums.TurnType;
import com.velbevik.model.IndexedGeoPoint;
import com.velbevik.util.GeoUtils;

import org.pellatec.track.GeoPoint;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Walking routes over the street graph of a city, kept in fixed-width binary tables in the route
 * folder (the same layout as the metro tables read by {@link MetroRouter}):
 * <ul>
 * <li>coord_node_dat.PNG: per node 24 bytes: latitude, longitude (doubles), index, rank (ints);</li>
 * <li>adj_node_dat.PNG: ints; the int at node + 1 is the position of the node's first edge, and
 * the ints from there on are the neighbour nodes, ended by -1;</li>
 * <li>way_name_dat.PNG: per edge position one int, the street name id (-1: none).</li>
 * </ul>
 * Costs are in meters; {@link #travelTime} is the length of the last route in meters (callers
 * divide by 80, a walk of 80 m per minute).
 */
public class RouteFinder {

    /**
     * Table names are resolved against dataDir each time a table is opened.
     */
    static final String STREET_COORD_FILE = "coord_node_dat.PNG";
    static final String STREET_ADJACENCY_FILE = "adj_node_dat.PNG";
    static final String STREET_WAY_NAME_FILE = "way_name_dat.PNG";

    protected final Context context;
    protected String dataDir;
    protected GeoPoint startPoint;
    protected GeoPoint endPoint;
    /** Metro stations near the start and the end (set by MetroRouter), null when none was found. */
    protected Object startStations;
    protected Object endStations;
    /** Street nodes nearest to the start and the end, looked up by the next routing run. */
    private LinkedList<Integer> startNodes;
    private LinkedList<Integer> endNodes;
    protected final List<Integer> tileIds = new ArrayList<Integer>();
    /**
     * Zeroed by open and at every buildSteps start, so any run without a route leaves 0.
     */
    public double travelTime;
    /**
     * Volatile, so a flag set on another thread stops the nearestNode scan and the findPath loop;
     * open clears it.
     */
    public volatile boolean cancelled;

    /**
     * Opened lazily on first read and kept open between runs; close closes and nulls them so the
     * next read reopens them.
     */
    private RandomAccessFile coordFile;
    private RandomAccessFile adjacencyFile;
    private RandomAccessFile wayNameFile;

    /**
     * No table is opened here; each is opened on first use.
     */
    public RouteFinder(Context context, String dataDir) {
        this.context = context;
        this.dataDir = dataDir;
        open();
    }

    /**
     * Prepares a routing run: no route yet, not cancelled.
     */
    public void open() {
        this.travelTime = 0.0;
        this.cancelled = false;
    }

    /**
     * Forgets the endpoints and releases the files.
     */
    public void reset() {
        this.startPoint = null;
        this.endPoint = null;
        this.startStations = null;
        this.endStations = null;
        this.startNodes = null;
        this.endNodes = null;
        this.tileIds.clear();
        close();
    }

    public void close() {
        // closeQuietly always returns null, so each field is cleared and the next read reopens its
        // file.
        coordFile = closeQuietly(coordFile);
        adjacencyFile = closeQuietly(adjacencyFile);
        wayNameFile = closeQuietly(wayNameFile);
    }

    private static RandomAccessFile closeQuietly(RandomAccessFile file) {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
            }
        }
        return null;
    }

    public boolean hasStations() {
        return this.startStations != null && this.endStations != null;
    }

    /**
     * Sets the ends of the walking route.
     */
    public void setEndpoints(GeoPoint start, GeoPoint end) {
        this.startPoint = start;
        this.endPoint = end;
        // Cached nearest nodes belong to the old ends, so they are dropped and looked up again by
        // the next buildSteps.
        this.startNodes = null;
        this.endNodes = null;
    }

    /** The walking route now ends at the given station. */
    public void snapToStation(GeoPoint station) {
        // The start stays as it was; only the destination moves.
        setEndpoints(this.startPoint, station);
    }

    /** The walking route now leads from the given station to the given point. */
    public void snapToStation(GeoPoint station, GeoPoint point) {
        setEndpoints(station, point);
    }

    /**
     * Computes the walking route between the endpoints (A* over the street graph), appends its
     * points and its instructions, and sets {@link #travelTime}. Returns 1 for a route, 0 when
     * there is none (no graph, no node near an end, no path, or cancelled). A table that cannot be
     * read throws.
     */
    public int buildSteps(ArrayList<GeoPoint> points, ArrayList<TurnInstruction> instructions) throws IOException {
        this.travelTime = 0.0;
        if (this.startPoint == null || this.endPoint == null) {
            return 0;
        }
        // Nearest nodes are cached, so repeated runs with the same ends skip the full scan of the
        // coordinate table.
        if (startNodes == null || endNodes == null) {
            startNodes = nearestNode(this.startPoint);
            endNodes = nearestNode(this.endPoint);
        }
        if (startNodes == null || endNodes == null) {
            return 0;
        }
        // Each lookup list holds one node, so only its first element is used.
        final LinkedList<Integer> path = findPath(startNodes.getFirst(), endNodes.getFirst());
        if (path == null) {
            return 0;
        }
        emitRoute(path, points, instructions);
        return 1;
    }

    /**
     * Search state of one node: cost is the meters walked from the start, estimate adds the
     * straight-line meters still to go, and parent links back along the best path so far.
     */
    private static final class Node {
        final int id;
        double cost;
        double estimate;
        int wayName;
        Node parent;

        Node(int id, double cost, double estimate, int wayName, Node parent) {
            this.id = id;
            this.cost = cost;
            this.estimate = estimate;
            this.wayName = wayName;
            this.parent = parent;
        }
    }

    private LinkedList<Integer> findPath(int startNode, int endNode) throws IOException {
        // Lowest estimate first; a node reached at a better cost is queued again rather than
        // updated, since PriorityQueue cannot re-order an entry in place.
        final PriorityQueue<Node> queue = new PriorityQueue<Node>(100, new java.util.Comparator<Node>() {
            @Override
            public int compare(Node a, Node b) {
                return Double.compare(a.estimate, b.estimate);
            }
        });
        // open maps each id to its newest queued Node; closed holds the ids already settled.
        final Map<Integer, Node> open = new HashMap<Integer, Node>();
        final Map<Integer, Node> closed = new HashMap<Integer, Node>();
        final IndexedGeoPoint target = readNode(endNode);

        final Node first = new Node(startNode, 0.0, distance(readNode(startNode), target), -1, null);
        queue.add(first);
        open.put(startNode, first);

        while (!queue.isEmpty() && !this.cancelled) {
            final Node current = queue.poll();
            // Skips stale queue entries left behind when a cheaper Node for the same id was queued
            // later.
            if (open.get(current.id) != current) {
                continue;
            }
            open.remove(current.id);
            if (current.id == endNode) {
                final LinkedList<Integer> path = new LinkedList<Integer>();
                final LinkedList<Integer> ways = new LinkedList<Integer>();
                // Walking the parent links backwards and adding at the front gives the path in
                // start-to-end order, with the edge names kept in step.
                for (Node n = current; n != null; n = n.parent) {
                    path.addFirst(n.id);
                    ways.addFirst(n.wayName);
                }
                this.lastWays = ways;
                return path;
            }
            closed.put(current.id, current);

            final IndexedGeoPoint here = readNode(current.id);
            // By the adjacency layout, the int at node + 1 is where this node's neighbour list
            // begins.
            int edge = readAdjacency(current.id + 1);
            while (true) {
                final int neighbor = readAdjacency(edge);
                // A -1 entry, or a position past the file end, which also reads as -1, ends the
                // neighbour list.
                if (neighbor < 0) {
                    break;
                }
                // Settled nodes are skipped.
                if (!closed.containsKey(neighbor)) {
                    final IndexedGeoPoint there = readNode(neighbor);
                    final double cost = current.cost + distance(here, there);
                    final Node known = open.get(neighbor);
                    // Example: a neighbour known at 120 m and now reached at 100 m gets a new
                    // Node; the 120 m entry becomes stale and is skipped when polled.
                    if (known == null || cost < known.cost) {
                        // The street name id is read at the same position as the neighbour entry,
                        // so it names the street from current to neighbor.
                        final Node next = new Node(neighbor, cost, cost + distance(there, target), readWayName(edge), current);
                        open.put(neighbor, next);
                        queue.add(next);
                    }
                }
                edge++;
            }
        }
        // Reached when the queue empties without the end node, or when cancelled.
        return null;
    }

    /** Street name id of the edge leading to each node of the last path (-1 for the first). */
    private LinkedList<Integer> lastWays;

    private void emitRoute(LinkedList<Integer> path, ArrayList<GeoPoint> points, ArrayList<TurnInstruction> instructions)
            throws IOException {
        // Node coordinates are read again so the route can be measured and its turns found.
        final ArrayList<IndexedGeoPoint> nodes = new ArrayList<IndexedGeoPoint>();
        for (Integer id : path) {
            nodes.add(readNode(id));
        }
        final ArrayList<Integer> ways = new ArrayList<Integer>(lastWays);

        // The route starts at the exact start point, and the walk to the first node counts toward
        // both the total and the first instruction.
        points.add(this.startPoint);
        double total = distance(this.startPoint, nodes.get(0));
        double sinceTurn = total;

        TurnInstruction step = new TurnInstruction();
        step.turnType = TurnType.HEAD;
        step.travelMode = InstructionType.WALK;
        step.location = this.startPoint;
        // The first street walked is the name of the edge into the second node; a one-node path
        // has none, so -1.
        step.startId = ways.size() > 1 ? ways.get(1) : -1;
        instructions.add(step);

        for (int i = 0; i < nodes.size(); i++) {
            final IndexedGeoPoint node = nodes.get(i);
            points.add(node);
            if (i > 0) {
                final double leg = distance(nodes.get(i - 1), node);
                total += leg;
                sinceTurn += leg;
            }
            // a new street starts at this node: one instruction for the turn into it
            if (i > 0 && i + 1 < nodes.size() && ways.get(i + 1).intValue() != ways.get(i).intValue()) {
                // Example: ways -1, 5, 5, 7 gives one turn at node 2, where street 5 ends and
                // street 7 begins; the previous instruction's distance is closed off there.
                step.distance = sinceTurn;
                sinceTurn = 0.0;
                step = new TurnInstruction();
                // The turn compares the bearing of the edge into this node with the bearing of the
                // edge out of it.
                step.turnType = turnFromBearings(GeoUtils.bearingBetween(nodes.get(i - 1), node),
                        GeoUtils.bearingBetween(node, nodes.get(i + 1)));
                step.travelMode = InstructionType.WALK;
                step.location = node;
                step.startId = ways.get(i + 1);
                instructions.add(step);
            }
        }

        // The walk from the last node to the exact end point is added to the last open
        // instruction.
        final double lastLeg = distance(nodes.get(nodes.size() - 1), this.endPoint);
        total += lastLeg;
        step.distance = sinceTurn + lastLeg;
        points.add(this.endPoint);

        // The STOP instruction carries no distance of its own.
        final TurnInstruction stop = new TurnInstruction();
        stop.turnType = TurnType.STOP;
        stop.travelMode = InstructionType.WALK;
        stop.location = this.endPoint;
        instructions.add(stop);

        // The total includes the two connectors to the exact start and end points.
        this.travelTime = total;
    }

    /**
     * The street node nearest to a point, as a one-element list; null when the graph is missing
     * or has no node.
     */
    private LinkedList<Integer> nearestNode(GeoPoint point) throws IOException {
        // A missing coordinate table gives null, so buildSteps returns 0 instead of throwing.
        if (point == null || !new File(this.dataDir, STREET_COORD_FILE).exists()) {
            return null;
        }
        final RandomAccessFile file = coords();
        // Every node takes 24 bytes, so a 2400-byte table holds 100 nodes; all of them are
        // compared, one read each.
        final long count = file.length() / 24;
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < count && !this.cancelled; i++) {
            final IndexedGeoPoint node = readNode(i);
            final double d = distance(point.latitude, point.longitude, node.latitude, node.longitude);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        // A scan stopped by cancel returns null even if a node was found.
        if (best < 0 || this.cancelled) {
            return null;
        }
        final LinkedList<Integer> result = new LinkedList<Integer>();
        result.add(best);
        return result;
    }

    private RandomAccessFile coords() throws IOException {
        if (coordFile == null) {
            coordFile = new RandomAccessFile(new File(this.dataDir, STREET_COORD_FILE), "r");
        }
        return coordFile;
    }

    private IndexedGeoPoint readNode(int node) throws IOException {
        final RandomAccessFile file = coords();
        // The long multiplier keeps the offset from overflowing int: node 100000000 lies at byte
        // 2400000000.
        file.seek(node * 24L);
        // Java evaluates arguments left to right, so the reads follow the file order: latitude,
        // longitude, index, rank.
        return new IndexedGeoPoint(file.readDouble(), file.readDouble(), file.readInt(), file.readInt());
    }

    private int readAdjacency(int position) throws IOException {
        if (adjacencyFile == null) {
            adjacencyFile = new RandomAccessFile(new File(this.dataDir, STREET_ADJACENCY_FILE), "r");
        }
        // Negative or past-the-end positions read as -1, the same value that ends a neighbour
        // list.
        if (position < 0 || position * 4L + 4 > adjacencyFile.length()) {
            return -1;
        }
        adjacencyFile.seek(position * 4L);
        return adjacencyFile.readInt();
    }

    private int readWayName(int edge) throws IOException {
        if (wayNameFile == null) {
            final File file = new File(this.dataDir, STREET_WAY_NAME_FILE);
            // Without the name table every edge name reads as -1, so no turn is ever found and a
            // route has only its HEAD and STOP instructions; this file check repeats on each call.
            if (!file.exists()) {
                return -1;
            }
            wayNameFile = new RandomAccessFile(file, "r");
        }
        if (edge * 4L + 4 > wayNameFile.length()) {
            return -1;
        }
        wayNameFile.seek(edge * 4L);
        return wayNameFile.readInt();
    }

    private static double distance(GeoPoint a, GeoPoint b) {
        return distance(a.latitude, a.longitude, b.latitude, b.longitude);
    }

    /**
     * Distance in meters between two latitude/longitude pairs.
     */
    protected static double distance(double lat1, double lon1, double lat2, double lon2) {
        return GeoUtils.distanceMeters(lat1, lon1, lat2, lon2);
    }

    /**
     * The turn between an incoming and an outgoing bearing (radians, as from
     * {@link GeoUtils#bearingBetween}): below 20 degrees straight on, below 60 a slight turn,
     * else a turn; a positive change is to the right.
     */
    public static TurnType turnFromBearings(double inBearing, double outBearing) {
        // Example: bearings of 350 and 10 degrees give -340, normalized to 20; that is not below
        // 20, so the result is SLIGHT_RIGHT.
        double delta = Math.toDegrees(outBearing - inBearing);
        while (delta > 180.0) {
            delta -= 360.0;
        }
        // The range is (-180, 180], so an exact U-turn counts as 180 and returns RIGHT.
        while (delta <= -180.0) {
            delta += 360.0;
        }
        final double angle = Math.abs(delta);
        if (angle < 20.0) {
            return TurnType.CONTINUE;
        }
        if (angle < 60.0) {
            return delta > 0 ? TurnType.SLIGHT_RIGHT : TurnType.SLIGHT_LEFT;
        }
        return delta > 0 ? TurnType.RIGHT : TurnType.LEFT;
    }
}
