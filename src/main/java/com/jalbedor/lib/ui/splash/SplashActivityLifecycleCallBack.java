package com.jalbedor.lib.ui.splash;

public class SplashActivityLifecycleCallBack {

    /**
     * Called on the way to the main screen when no permission is to be asked first. This app asks
     * for none at the start, so there is nothing to wait for.
     */
    public static void NoPermission() {
    }
}
