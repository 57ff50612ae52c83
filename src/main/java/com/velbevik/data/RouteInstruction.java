/*
 * Holds one route step (turn type, distance and road name) and turns a TurnType plus a road name
 * into a localized sentence built from string resources. describe picks a template for each type
 * and fills in the road name and, for turns, a localized left or right word. An empty road name
 * picks a shorter template that has no road slot.
 */
package com.velbevik.data;

import android.content.Context;

import com.velbevik.enums.TurnType;
import com.quito.guide.R;

public final class RouteInstruction {

    public TurnType type;
    public double distance;
    public String roadName;

    /**
     * Returns "" for any type without a branch, and also when an exception is thrown, such as from
     * a null roadName on branches that call equals.
     */
    public static String describe(Context ctx, TurnType turnType, String roadName) {
        String msg = "";

        try {
            if (turnType == TurnType.HEAD) {
                msg = ctx.getString(R.string.Head_STRING, roadName);
            } else if (turnType == TurnType.CONTINUE) {
                // An empty name uses the template without a road slot.
                if (roadName.equals("")) {
                    msg = ctx.getString(R.string.Continue);
                } else {
                    msg = ctx.getString(R.string.Continue_onto_STRING, roadName);
                }
            } else if (turnType == TurnType.RIGHT) {
                String right = ctx.getString(R.string.Right);
                if (roadName.equals("")) {
                    msg = ctx.getString(R.string.Turn_STRING, right);
                } else {
                    msg = ctx.getString(R.string.Turn_STRING_at_STRING, right, roadName);
                }
            } else if (turnType == TurnType.LEFT) {
                String left = ctx.getString(R.string.Left);
                // LEFT also treats a single newline as an empty name; the other branches check
                // only "".
                if (roadName.equals("") || roadName.equals("\n")) {
                    msg = ctx.getString(R.string.Turn_STRING, left);
                } else {
                    msg = ctx.getString(R.string.Turn_STRING_at_STRING, left, roadName);
                }
            } else if (turnType == TurnType.SLIGHT_LEFT) {
                // Slight turns reuse the plain Left and Right words inside the Slight templates.
                String slight = ctx.getString(R.string.Left);
                if (roadName.equals("")) {
                    msg = ctx.getString(R.string.Slight_STRING, slight);
                } else {
                    msg = ctx.getString(R.string.Slight_STRING_at_STRING, slight, roadName);
                }
            } else if (turnType == TurnType.SLIGHT_RIGHT) {
                String slight = ctx.getString(R.string.Right);
                if (roadName.equals("")) {
                    msg = ctx.getString(R.string.Slight_STRING, slight);
                } else {
                    msg = ctx.getString(R.string.Slight_STRING_at_STRING, slight, roadName);
                }
            } else if (turnType == TurnType.ENTER) {

                // The metro types always insert roadName as the station or line name, with no
                // check for an empty value.
                msg = ctx.getString(R.string.Enter_Metro_at_Station_STRING, roadName);

            } else if (turnType == TurnType.EXIT) {

                msg = ctx.getString(R.string.Stop_and_Exit_Metro_at_Station_STRING, roadName);

            } else if (turnType == TurnType.STOP) {

                msg = ctx.getString(R.string.Stop_at_Station_STRING, roadName);

            } else if (turnType == TurnType.TAKEMETRO) {

                msg = ctx.getString(R.string.Take_line_STRING, roadName);

            } else if (turnType == TurnType.TRANSIT) {

                msg = ctx.getString(R.string.Transit_to_Station_STRING, roadName);
            }
        } catch (Exception e) {
        }
        return msg;
    }

    @Override
    public String toString() {
        // Returns "" only when both type and roadName are null; otherwise any null field is
        // printed as "null".
        if (type == null && roadName == null) {
            return "";
        }
        return "Instruction: " + type + " distance :" + distance + " name1: " + roadName;
    }
}
