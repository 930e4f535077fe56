/*
 * Drives MainActivity under Robolectric to check tab switching, the interstitial ad dialog and
 * when it is held back, the hand-off to SplashActivity when the power-receiver flag is set, and
 * the lifetime of the connectivity receiver. Each test builds a fresh activity after setUp. Static
 * flags such as AdManager.isAdFree and CommConstant.IS_POWERRECEIVER are set before the activity
 * is built, so its startup sees them.
 */
package com.jalbedor.ui;

import static com.jalbedor.TestSupport.idle;
import static com.jalbedor.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.jalbedor.R;
import com.jalbedor.TestSupport;
import com.jalbedor.common.CommConstant;
import com.jalbedor.lib.ad.AdManager;
import com.jalbedor.lib.ui.splash.TTAdManagerHolder;
import com.jalbedor.ui.fragment.AssistantFragment;
import com.jalbedor.ui.fragment.HistoryFragment;
import com.jalbedor.ui.fragment.RecordFragment;
import com.jalbedor.ui.fragment.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Initialises the ad holder against the application before any test builds MainActivity.
        TTAdManagerHolder.init(RuntimeEnvironment.getApplication());
    }

    private static void waitForAd() {
        // Robolectric's paused main looper runs delayed tasks only when its clock moves. Advancing
        // 600 ms runs everything posted with a delay of up to 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void tabsSwapFragments() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tabs[i] and pages[i] pair up: clicking the i-th radio button must leave an instance of
        // the i-th fragment class in fl_content. The order ends on Record, so the loop also checks
        // switching back to it from Settings.
        int[] tabs = {R.id.rb_history, R.id.rb_assistant, R.id.rb_settings, R.id.rb_record};
        Class<?>[] pages = {HistoryFragment.class, AssistantFragment.class, SettingsFragment.class, RecordFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Drains the looper before the lookup so the fragment swap has been applied.
            idle();
            assertTrue(pages[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fl_content)));
        }
    }

    @Test
    public void interstitialShowsOncePerInterval() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForAd();
        // Exactly one dialog is shown after startup and the wait. Its window width must be
        // MATCH_PARENT, so the interstitial spans the screen width.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ShadowDialog.getLatestDialog().getWindow().getAttributes().width);

        main.findViewById(R.id.rb_history).performClick();
        waitForAd();
        // The count is still one: switching tabs within the same interval must not show a second
        // interstitial.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noInterstitialWhenAdFreeOrForMembers() {
        AdManager.isAdFree = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForAd();
        // The flag is cleared only after the first wait, so startup ran ad-free. From here, only
        // the isVip preference in user_info holds the ad back on the tab switch.
        AdManager.isAdFree = false;
        main.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putBoolean("isVip", true).commit();
        main.findViewById(R.id.rb_history).performClick();
        waitForAd();
        // Neither the startup nor the tab switch may have shown any dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void startedByBroadcastGoesToSplash() {
        CommConstant.IS_POWERRECEIVER = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the flag set, MainActivity finishes during setup, starts SplashActivity and clears
        // the flag.
        assertTrue(main.isFinishing());
        assertEquals(SplashActivity.class.getName(), nextStarted(main));
        assertFalse(CommConstant.IS_POWERRECEIVER);
    }

    @Test
    public void networkListenerLivesWithTheScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // One CONNECTIVITY_ACTION receiver is registered while the activity is alive. After pause,
        // stop and destroy, none may remain on the application.
        assertEquals(1, connectivityReceivers());
        controller.pause().stop().destroy();
        idle();
        assertEquals(0, connectivityReceivers());
    }

    private static long connectivityReceivers() {
        // Counts receivers registered on the application's shadow whose filter includes
        // CONNECTIVITY_ACTION. Other registrations are filtered out and do not affect the count.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)).count();
    }
}
