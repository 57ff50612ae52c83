// Stand-in for the Skobbler maps SDK: a map style (resource folder and style file).
package com.skobbler.ngx.map;

public class SKMapViewStyle {

    private final String resourceFolderPath;
    private final String styleFileName;

    public SKMapViewStyle(String resourceFolderPath, String styleFileName) {
        this.resourceFolderPath = resourceFolderPath;
        this.styleFileName = styleFileName;
    }

    public String getResourceFolderPath() {
        return resourceFolderPath;
    }

    public String getStyleFileName() {
        return styleFileName;
    }
}
