/*
 * Holds one step of a route: its turn type, travel mode, location, distance and three id/name
 * pairs for the start, middle and end places. getText turns the ids into names the first time it
 * runs and keeps them through the resolved flag. Compass ids are read as string resources, metro
 * lines come from the line map, and streets or stations come from TripDao depending on the travel
 * mode. It then formats a localized sentence chosen by turn type. typeToCode gives a one-character
 * code per turn type, and toString gives a debug line.
 */
package com.velbevik.data;

import android.content.Context;

import com.velbevik.dao.TripDao;
import com.velbevik.enums.InstructionType;
import com.velbevik.enums.TurnType;
import com.quito.guide.R;

import java.util.HashMap;

import org.pellatec.track.GeoPoint;

public final class TurnInstruction {
    /**
     * Ids start at -1, and getText turns any negative id into an empty name, which selects the
     * shorter sentence template where one exists.
     */
    public int endId = -1;
    public int startId = -1;
    public int midId = -1;
    
    /**
     * When this is null, describeType returns an empty string and getText matches no branch, so it
     * also returns an empty string.
     */
    public TurnType turnType;
    public String startName;
    public String endName;
    public String midName;
    
    public InstructionType travelMode;
    public GeoPoint location;
    /**
     * In the code shown, distance is read only by toString.
     */
    public double distance = 0;
    
    // Set once the names have been looked up from the ids.
    private boolean resolved = false;
    
    public final String describeType() {
        return typeToCode(turnType);
    }
    
    /** Maps the turn type to its one-character code. */
    public static String typeToCode(TurnType turnType) {
        // A null type gives the same empty code as any type not listed below.
        if (turnType == null) {
            return "";
        }
        // CONTINUE and HEAD share one code, and ENTER, EXIT, STOP and TRANSIT all share another,
        // so callers can't tell the members of either group apart by code alone.
        switch (turnType) {
            case CONTINUE:
            case HEAD:
                return "n";
            case LEFT:
                return "l";
            case RIGHT:
                return "m";
            case SLIGHT_LEFT:
                return "o";
            case SLIGHT_RIGHT:
                return "p";
            case TAKEMETRO:
                return "4";
            case ENTER:
            case EXIT:
            case STOP:
            case TRANSIT:
                return "5";
            default:
                return "";
        }
    }
    
    public final String getText(Context context, TripDao tripDao) {
        String instructionText = "";
        try {
            // Marks that startId is one of the eight compass string resources rather than a
            // database id, so it must be read through context.getString; this check applies only
            // to startId.
            boolean isDirectionId = false;
            if (!resolved) {
                if (startId == R.string.NORTH ||
                    startId == R.string.SOUTH ||
                    startId == R.string.NORTH_EAST ||
                    startId == R.string.NORTH_WEST ||
                    startId == R.string.EAST ||
                    startId == R.string.WEST ||
                    startId == R.string.SOUTH_WEST ||
                    startId == R.string.SOUTH_EAST) {
                    isDirectionId = true;
                }
                
                if (turnType == TurnType.TAKEMETRO) {
                    // The map is keyed by the id written in decimal, so startId 3 looks up the key
                    // "3"; an id with no entry leaves the name null.
                    HashMap<String, String> lineColorMap = tripDao.getMetroLineMap(context);
                    if (isDirectionId) {
                        startName = context.getString(startId);
                    } else if (startId >= 0) {
                        startName = lineColorMap.get(((Integer) startId).toString());
                    } else {
                        startName = "";
                    }
                    if (midId >= 0) {
                        // For a metro step, WALK mode reads the middle and end places from the
                        // line map, and other modes read them as station names.
                        if (travelMode == InstructionType.WALK) {
                            midName = lineColorMap.get(((Integer) midId).toString());
                        } else {
                            // With no tripDao, midName keeps its earlier value, which is null on
                            // the first call; the same holds for endName below.
                            if (tripDao != null) {
                                midName = tripDao.getStationName(midId);
                            }
                        }
                    } else {
                        midName = "";
                    }
                    if (endId >= 0) {
                        if (travelMode == InstructionType.WALK) {
                            endName = lineColorMap.get(((Integer) endId).toString());
                        } else {
                            if (tripDao != null) {
                                endName = tripDao.getStationName(endId);
                            }
                        }
                    } else {
                        endName = "";
                    }
                } else {
                    // For every other turn type, WALK mode reads street names and other modes read
                    // station names; without a tripDao, every name that isn't a compass id becomes
                    // empty.
                    if (isDirectionId) {
                        startName = context.getString(startId);
                    } else if (startId >= 0 && tripDao != null) {
                        if (travelMode == InstructionType.WALK) {
                            startName = tripDao.getStreetName(startId);
                        } else {
                            startName = tripDao.getStationName(startId);
                        }
                    } else {
                        startName = "";
                    }
                    if (midId >= 0 && tripDao != null) {
                        if (travelMode == InstructionType.WALK) {
                            midName = tripDao.getStreetName(midId);
                        } else {
                            midName = tripDao.getStationName(midId);
                        }
                    } else {
                        midName = "";
                    }
                    if (endId >= 0 && tripDao != null) {
                        if (travelMode == InstructionType.WALK) {
                            endName = tripDao.getStreetName(endId);
                        } else {
                            endName = tripDao.getStationName(endId);
                        }
                    } else {
                        endName = "";
                    }
                }
                // Set only after all three names are assigned, so later calls skip the lookups and
                // reuse these names even if the ids or tripDao change.
                resolved = true;
            }
            
            // Each turn branch picks the template with a place argument only when the name is
            // non-empty; for example, RIGHT with startName "" formats Turn_STRING with just the
            // localized word for right.
            if (turnType == TurnType.HEAD) {
                if (midName.equals("")) {
                    instructionText = context.getString(R.string.Head_STRING, startName);
                } else {
                    instructionText = context.getString(R.string.Head_STRING_on_STRING, startName, midName);
                }
            } else if (turnType == TurnType.CONTINUE) {
                if (startName.equals("")) {
                    instructionText = context.getString(R.string.Continue);
                } else {
                    instructionText = context.getString(R.string.Continue_onto_STRING, startName);
                }
            } else if (turnType == TurnType.RIGHT) {
                String right = context.getString(R.string.Right);
                if (startName.equals("")) {
                    instructionText = context.getString(R.string.Turn_STRING, right);
                } else {
                    instructionText = context.getString(R.string.Turn_STRING_at_STRING, right, startName);
                }
            } else if (turnType == TurnType.LEFT) {
                String left = context.getString(R.string.Left);
                // Unlike the other turn branches, LEFT also treats a lone newline as an empty
                // name.
                if (startName.equals("") || startName.equals("\n")) {
                    instructionText = context.getString(R.string.Turn_STRING, left);
                } else {
                    instructionText = context.getString(R.string.Turn_STRING_at_STRING, left, startName);
                }
            } else if (turnType == TurnType.SLIGHT_LEFT) {
                String left2 = context.getString(R.string.Left);
                if (startName.equals("")) {
                    instructionText = context.getString(R.string.Slight_STRING, left2);
                } else {
                    instructionText = context.getString(R.string.Slight_STRING_at_STRING, left2, startName);
                }
            } else if (turnType == TurnType.SLIGHT_RIGHT) {
                String right2 = context.getString(R.string.Right);
                if (startName.equals("")) {
                    instructionText = context.getString(R.string.Slight_STRING, right2);
                } else {
                    instructionText = context.getString(R.string.Slight_STRING_at_STRING, right2, startName);
                }
            } else if (turnType == TurnType.ENTER) {
                instructionText = context.getString(R.string.Enter_Metro_at_Station_STRING, startName);
            } else if (turnType == TurnType.EXIT) {
                instructionText = context.getString(R.string.Stop_and_Exit_Metro_at_Station_STRING, startName);
            } else if (turnType == TurnType.STOP) {
                instructionText = context.getString(R.string.Stop_at_Station_STRING, startName);
            } else if (turnType == TurnType.TAKEMETRO) {
                // midName is checked for null here because the metro lookups above can leave it
                // null.
                if (midName != null && midName.length() > 0) {
                    instructionText = context.getString(R.string.Take_line_STRING_direction_STRING, startName, midName);
                } else {
                    instructionText = context.getString(R.string.Take_line_STRING, startName);
                }
            } else if (turnType == TurnType.TRANSIT) {
                instructionText = context.getString(R.string.Transit_to_Station_STRING, startName);
            }
        } catch (Exception ignored) {
        }
        // Each branch assigns instructionText as its last step, so an exception from any lookup or
        // format leaves the result as an empty string.
        return instructionText;
    }
    
    @Override
    public final String toString() {
        // Only when all four fields are null does this return an empty string; if only some are
        // null, they print as "null".
        if (turnType == null && startName == null && midName == null && endName == null) {
            return "";
        }
        return "Instruction: " + turnType + " distance :" + distance + " name1: " + startName + " name2: " + midName + " name3: " + endName;
    }
}
