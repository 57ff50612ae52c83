// Stand-in for the Skobbler maps SDK: which languages the map labels use (kept; no labels are rendered here).
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKMaps;

public class SKMapInternationalizationSettings {

    public enum SKMapInternationalizationOption { MAP_INTERNATIONALIZATION_OPTION_INTL, MAP_INTERNATIONALIZATION_OPTION_LOCAL }

    private SKMaps.SKLanguage primaryLanguage;
    private SKMaps.SKLanguage fallbackLanguage;
    private SKMapInternationalizationOption firstLabelOption;
    private SKMapInternationalizationOption secondLabelOption;
    private boolean showBothLabels;

    public void setPrimaryLanguage(SKMaps.SKLanguage language) {
        this.primaryLanguage = language;
    }

    public void setFallbackLanguage(SKMaps.SKLanguage language) {
        this.fallbackLanguage = language;
    }

    public void setFirstLabelOption(SKMapInternationalizationOption option) {
        this.firstLabelOption = option;
    }

    public void setSecondLabelOption(SKMapInternationalizationOption option) {
        this.secondLabelOption = option;
    }

    public void setShowBothLabels(boolean showBothLabels) {
        this.showBothLabels = showBothLabels;
    }
}
