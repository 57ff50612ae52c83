// Stand-in for the Skobbler maps SDK: a line drawn over the map (nodes, colours, width, id).
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

import java.util.ArrayList;
import java.util.List;

public class SKPolyline {

    private List<SKCoordinate> nodes = new ArrayList<SKCoordinate>();
    private float[] color;
    /**
     * Not drawn here: the view strokes only the main colour, whereas the SDK draws this outline
     * too.
     */
    private float[] outlineColor;
    private int lineSize;
    private int identifier;

    public List<SKCoordinate> getNodes() {
        return nodes;
    }

    public void setNodes(List<SKCoordinate> nodes) {
        this.nodes = nodes;
    }

    public float[] getColor() {
        return color;
    }

    public void setColor(float[] color) {
        this.color = color;
    }

    public float[] getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(float[] outlineColor) {
        this.outlineColor = outlineColor;
    }

    public int getLineSize() {
        return lineSize;
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
    }

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }
}
