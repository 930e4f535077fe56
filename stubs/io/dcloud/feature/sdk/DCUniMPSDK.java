/*
 * Stand-in for the DCloud mini-program host, which this build does not run in: it notes each
 * request to close the current mini-program.
 */
package io.dcloud.feature.sdk;

public class DCUniMPSDK {
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();
    private int closeRequests;

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    public boolean closeCurrentApp() {
        closeRequests++;
        return true;
    }

    public int getCloseRequests() {
        return closeRequests;
    }
}
