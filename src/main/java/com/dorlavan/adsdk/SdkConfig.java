/*
 * Holds SDK-wide settings in a single instance created when the class loads and reached through
 * getInstance; only the enabled flag can be read or changed from outside.
 */
package com.dorlavan.adsdk;

public class SdkConfig {
    private static SdkConfig instance = new SdkConfig();
    private boolean enabled = false;
    private String appId = "";
    private String channel = "";
    private int retryCount = 0;
    private double scale = 1.0;

    private SdkConfig() {

    }

    public static SdkConfig getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean ena) {
        enabled = ena;
    }
}
