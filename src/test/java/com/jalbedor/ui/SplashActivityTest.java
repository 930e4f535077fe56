/*
 * Runs SplashActivity through its first-run consent dialog, the agreed and refused paths, a repeat
 * launch and the VIP button. The tests check which activity starts next and what
 * AppSettingsStorage records. Consent and a splash delay stand between launch and MainActivity;
 * the tests let the delay pass by idling the main looper for two seconds. The start test then
 * builds MainActivity from the very intent the splash started and saves a screenshot of the Record
 * tab.
 */
package com.jalbedor.ui;

import static com.jalbedor.TestSupport.idle;
import static com.jalbedor.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.SPStaticUtils;
import com.jalbedor.R;
import com.jalbedor.TestSupport;
import com.jalbedor.login.ui.MemberVipActivity;
import com.jalbedor.login.ui.UserLoginActivity;
import com.jalbedor.model.AppSettingsStorage;
import com.jalbedor.ui.fragment.RecordFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Native graphics and a fixed 360×640 dp xhdpi screen (720×1280 px at the 2× xhdpi scale) make the
 * screenshot render real pixels at a stable size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Lets the splash's moment on screen pass. */
    private static void splashMomentPasses() {
        // Two seconds of looper time runs any task the splash posted with a delay inside that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The README's start command: consent, then the main screen on the Record tab, as a PNG. */
    @Test
    public void startAgreesAndOpensMainOnRecordTab() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // Tapping agree stores consent at once, but the splash stays open until its moment passes,
        // as the following asserts check.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(AppSettingsStorage.getInstance(splash).loadPrivacyAgreed());
        assertFalse(splash.isFinishing());
        splashMomentPasses();
        assertTrue(splash.isFinishing());
        // MainActivity is built from the exact intent the splash started, so any extras or flags
        // the splash set reach it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        // On first arrival, Record must be both the checked tab and the fragment in fl_content.
        assertTrue(((RadioButton) main.findViewById(R.id.rb_record)).isChecked());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof RecordFragment);
        // The PNG path comes from the screenshot system property and defaults to
        // target/main-screen.png.
        TestSupport.screenshot(main, System.getProperty("screenshot", "target/main-screen.png"));
    }

    @Test
    public void refusingConsentClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the refuse tap, the splash finishes without starting anything, and the agreement
        // stays false.
        idle();
        assertTrue(splash.isFinishing());
        assertNull(nextStarted(splash));
        assertFalse(AppSettingsStorage.getInstance(splash).loadPrivacyAgreed());
    }

    @Test
    public void laterRunsGoStraightToMain() {
        // Saving the agreement first means no dialog appears, so only the splash moment stands
        // between launch and MainActivity.
        AppSettingsStorage.getInstance(RuntimeEnvironment.getApplication()).savePrivacyAgreed(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        splashMomentPasses();
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
    }

    @Test
    public void vipButtonOpensMembershipForGuestsAndSignedInUsersElseSignIn() {
        AppSettingsStorage.getInstance(RuntimeEnvironment.getApplication()).savePrivacyAgreed(true);
        // The controller is kept so the splash can be paused and resumed at the end.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        View vip = splash.findViewById(R.id.tv_vip_no_ad);
        // With no isLogin value, the tap opens the membership page directly as a guest. The intent
        // must carry all three extras checked below.
        vip.performClick();
        Intent guest = shadowOf(splash).getNextStartedActivity();
        assertEquals(MemberVipActivity.class.getName(), guest.getComponent().getClassName());
        assertTrue(guest.hasExtra("user_WxAppid") && guest.hasExtra("AuthSDKInfoStr") && guest.hasExtra("kfNumber"));

        // With isLogin true but no userSuccess in user_info, the tap goes to sign-in instead.
        SPStaticUtils.put("isLogin", true);
        vip.performClick();
        assertEquals(UserLoginActivity.class.getName(), nextStarted(splash));

        // Once user_info also records userSuccess, the tap opens the membership page again, with
        // the same three extras.
        splash.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putBoolean("userSuccess", true).commit();
        vip.performClick();
        Intent member = shadowOf(splash).getNextStartedActivity();
        assertEquals(MemberVipActivity.class.getName(), member.getComponent().getClassName());
        assertTrue(member.hasExtra("user_WxAppid") && member.hasExtra("AuthSDKInfoStr") && member.hasExtra("kfNumber"));

        // The tap held the splash; coming back from the page goes on to the main screen.
        splashMomentPasses();
        assertFalse(splash.isFinishing());
        // Pausing and resuming replays leaving for the page and returning. The resume is what lets
        // the splash finish and start MainActivity.
        controller.pause().resume();
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
    }
}
