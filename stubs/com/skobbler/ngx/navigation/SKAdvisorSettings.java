// Stand-in for the Skobbler maps SDK: voice-advisor settings, kept as given (no voice output here).
package com.skobbler.ngx.navigation;

public class SKAdvisorSettings {

    public enum SKAdvisorLanguage { LANGUAGE_EN }

    private String advisorConfigPath;
    private String resourcePath;
    private SKAdvisorLanguage language;
    private String advisorVoice;

    public void setAdvisorConfigPath(String advisorConfigPath) {
        this.advisorConfigPath = advisorConfigPath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public void setLanguage(SKAdvisorLanguage language) {
        this.language = language;
    }

    public void setAdvisorVoice(String advisorVoice) {
        this.advisorVoice = advisorVoice;
    }
}
