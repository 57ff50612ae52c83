// Stand-in for the Skobbler maps SDK: the engine start-up settings (paths, style, advisor, connectivity).
package com.skobbler.ngx;

import com.skobbler.ngx.map.SKMapViewStyle;
import com.skobbler.ngx.navigation.SKAdvisorSettings;

public class SKMapsInitSettings {

    private String mapResourcesPath;
    private SKMapViewStyle mapStyle;
    private SKAdvisorSettings advisorSettings = new SKAdvisorSettings();
    private String preinstalledMapsPath;
    private int connectivityMode;
    private String mapDetailLevel;

    public void setMapResourcesPaths(String mapResourcesPath, SKMapViewStyle mapStyle) {
        this.mapResourcesPath = mapResourcesPath;
        this.mapStyle = mapStyle;
    }

    public SKAdvisorSettings getAdvisorSettings() {
        return advisorSettings;
    }

    public void setAdvisorSettings(SKAdvisorSettings advisorSettings) {
        this.advisorSettings = advisorSettings;
    }

    public void setPreinstalledMapsPath(String preinstalledMapsPath) {
        this.preinstalledMapsPath = preinstalledMapsPath;
    }

    public void setConnectivityMode(int connectivityMode) {
        this.connectivityMode = connectivityMode;
    }

    public int getConnectivityMode() {
        return connectivityMode;
    }

    public void setMapDetailLevel(String mapDetailLevel) {
        this.mapDetailLevel = mapDetailLevel;
    }
}
