/*
 * Exercises the settings page of MainActivity. Each test opens the activity, switches to the
 * settings tab, clicks items, and checks stored settings, dialogs, toasts, started activities and
 * the ad SDK flags. The dialog helpers act on the latest dialog ShadowDialog recorded, and
 * opened() returns the next activity the page started, which the web and feedback tests then build
 * themselves to check what those pages load or send. Network changes are simulated through the
 * ConnectivityManager shadow plus a connectivity broadcast, and feedback goes to a FeedbackServer
 * that the test creates and stops.
 */
package com.jalbedor.ui.fragment;

import static com.jalbedor.TestSupport.idle;
import static com.jalbedor.TestSupport.pageView;
import static com.jalbedor.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.blankj.utilcode.util.SPStaticUtils;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.jalbedor.R;
import com.jalbedor.TestSupport;
import com.jalbedor.baselibrary.activity.CommonWebViewActivity;
import com.jalbedor.lib.ad.AdManager;
import com.jalbedor.lib.ui.splash.TTAdManagerHolder;
import com.jalbedor.model.AppSettingsStorage;
import com.jalbedor.model.MovementRecordStorage;
import com.jalbedor.model.MovementSession;
import com.jalbedor.snmi_sugg.SuggestionActivity;
import com.jalbedor.ui.MainActivity;
import com.jalbedor.ui.SplashActivity;
import com.kwad.sdk.api.KsAdSDK;
import com.qq.e.comm.managers.setting.GlobalSetting;

import feedback.FeedbackServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Runs under a 360 by 800 dp screen configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SettingsFragmentTest {
    /**
     * Rebuilt by open(); the tests start activities and look up views through it.
     */
    private MainActivity main;
    /**
     * Read back after each switch change to check what the page stored.
     */
    private AppSettingsStorage settings;

    @Before
    public void setUp() throws Exception {
        // Resets shared test state, then initialises the ad holder before any activity is built.
        TestSupport.reset();
        TTAdManagerHolder.init(RuntimeEnvironment.getApplication());
        settings = AppSettingsStorage.getInstance(RuntimeEnvironment.getApplication());
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicks the settings tab straight after setup, then idles so the settings page is the one
        // pageView finds.
        main.findViewById(R.id.rb_settings).performClick();
        idle();
    }

    private View view(int id) {
        return pageView(main, id);
    }

    /**
     * Casts to the AppCompat AlertDialog, so a latest dialog of any other kind throws
     * ClassCastException.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks a button by its DialogInterface constant, then idles so any work the click posts has
     * run before the caller checks results.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Each call takes the next started-activity intent off the shadow, or null if the click
     * started none.
     */
    private Intent opened(int item) {
        view(item).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Both switches start from stored false values. Checking them writes true back through their
     * listeners, and turning haptic feedback on also gives a preview vibration.
     */
    @Test
    public void hapticAndSoundSwitchesShowSaveAndPreview() {
        settings.saveHapticFeedback(false);
        settings.saveSoundEffect(false);
        open();
        SwitchCompat haptic = (SwitchCompat) view(R.id.switch_haptic);
        SwitchCompat sound = (SwitchCompat) view(R.id.switch_sound);
        assertFalse(haptic.isChecked());
        assertFalse(sound.isChecked());
        haptic.setChecked(true);
        sound.setChecked(true);
        assertTrue(settings.loadHapticFeedback());
        assertTrue(settings.loadSoundEffect());
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    /**
     * With the setting stored as false, opening the page already applies the limit to each SDK:
     * TTAdSdk's privacy config limits ads, GlobalSetting reports state 1, KsAdSDK turns personal
     * recommendation off and MobadsPermissionSettings limits ads. Checking the switch stores true
     * and flips all four, with GlobalSetting going to 0.
     */
    @Test
    public void personalizedAdSwitchReachesAllFourSdks() {
        settings.savePersonalizedAd(false);
        open();
        assertTrue(TTAdSdk.getAdConfig().getCustomController().getMediationPrivacyConfig().isLimitPersonalAds());
        assertEquals(1, GlobalSetting.getPersonalizedState());
        assertFalse(KsAdSDK.isPersonalRecommend());
        assertTrue(MobadsPermissionSettings.getLimitPersonalAds());

        ((SwitchCompat) view(R.id.switch_personalized_ad)).setChecked(true);
        assertTrue(settings.loadPersonalizedAd());
        assertFalse(TTAdSdk.getAdConfig().getCustomController().getMediationPrivacyConfig().isLimitPersonalAds());
        assertEquals(0, GlobalSetting.getPersonalizedState());
        assertTrue(KsAdSDK.isPersonalRecommend());
        assertFalse(MobadsPermissionSettings.getLimitPersonalAds());
    }

    /**
     * Builds the web page activity from the intent and returns the last address its WebView was
     * told to load, or null if it loaded nothing.
     */
    private static String loadedUrl(Intent intent) {
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.webview_main)).getLastLoadedUrl();
    }

    /** Switches the network and lets utilcodex's receiver tell its listeners; gives the network before. */
    private NetworkInfo networkBecomes(NetworkInfo info) {
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the caller can later restore the same network.
        NetworkInfo before = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(info);
        // Changing the shadow alone sends nothing; this broadcast is what reaches the registered
        // receivers.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs main looper work posted within one second of fake time, so delayed reactions to the
        // change happen before returning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return before;
    }

    /**
     * Stores a login with userid 42, marks the privacy agreement as accepted, and runs the splash
     * screen once before the main screen. The privacy item opens a page whose address is a fixed
     * prefix plus a Base64 query; decoded, that query starts with type=privacy and ends with
     * userid=42.
     */
    @Test
    public void agreementPagesLoadTheirAddresses() {
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putString("userLogin", "{\"userid\":\"42\"}").commit();
        settings.savePrivacyAgreed(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        open();
        String privacy = loadedUrl(opened(R.id.home_item_s));
        String prefix = "https://h5.appdocs.example/rai/pa?q=";
        assertTrue(privacy.startsWith(prefix));
        assertEquals("type=privacy&pkg=com.sfsm.unisdk.quickening&ch=yingyongbao&did=uid_&userid=42",
                new String(Base64.decode(privacy.substring(prefix.length()), Base64.DEFAULT)));
        // Opened offline, the page loads once the network comes back.
        NetworkInfo online = networkBecomes(null);
        // networkBecomes(null) has taken the network away and kept the online one. This page is
        // opened while offline, and a second page is opened and then fully destroyed before the
        // network returns.
        WebView offline = Robolectric.buildActivity(CommonWebViewActivity.class, opened(R.id.home_item_s)).setup().get()
                .findViewById(R.id.webview_main);
        ActivityController<CommonWebViewActivity> closed = Robolectric.buildActivity(CommonWebViewActivity.class, opened(R.id.home_item_s)).setup();
        WebView closedView = closed.get().findViewById(R.id.webview_main);
        closed.pause().stop().destroy();
        idle();
        // While offline, the open page loads nothing.
        assertNull(shadowOf(offline).getLastLoadedUrl());
        // Restoring the network makes the still-open page load the same privacy address, while the
        // destroyed page's WebView is never loaded.
        networkBecomes(online);
        assertEquals(privacy, shadowOf(offline).getLastLoadedUrl());
        assertNull(shadowOf(closedView).getLastLoadedUrl());

        // The service agreement uses the same prefix and encoding, with type=service first in its
        // decoded query.
        String service = loadedUrl(opened(R.id.home_item_user_server));
        assertTrue(new String(Base64.decode(service.substring(prefix.length()), Base64.DEFAULT)).startsWith("type=service&"));

        // The filing item opens a fixed plain address instead of an encoded one, and that page's
        // back icon finishes it.
        Intent icp = opened(R.id.rl_ipc);
        assertEquals("https://beian.miit.gov.cn/", loadedUrl(icp));
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, icp).setup().get();
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * Fills the content box and submits, then polls for up to 500 rounds of 10 ms, about 5 s. Each
     * round it sleeps and idles the main looper, until the page finishes. The page comes back
     * either way, so callers assert isFinishing themselves.
     */
    private static SuggestionActivity submitFeedback(Intent intent, String text) throws Exception {
        SuggestionActivity page = Robolectric.buildActivity(SuggestionActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.et_content)).setText(text);
        page.findViewById(R.id.btn_submit).performClick();
        for (int i = 0; i < 500 && !page.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        return page;
    }

    /**
     * Points the suggestion page at the local server through SPStaticUtils, checks that the
     * started intent carries the SettingsFragment class name and a kfNumber extra, then submits
     * twice.
     */
    @Test
    public void feedbackReachesTheServerAndClosesThePage() throws Exception {
        FeedbackServer server = new FeedbackServer(0);
        try {
            SPStaticUtils.put(SuggestionActivity.KEY_SERVER_URL, "http://localhost:" + server.getPort() + "/feedback");
            open();
            Intent intent = opened(R.id.home_item_feedback);
            assertEquals(SettingsFragment.class.getName(), intent.getStringExtra("clzName"));
            assertTrue(intent.hasExtra("kfNumber"));

            // Content of only spaces counts as empty: a prompt toast shows and the page stays
            // open.
            SuggestionActivity empty = submitFeedback(intent, "  ");
            assertEquals("请输入反馈内容", toast());
            assertFalse(empty.isFinishing());

            // Real text closes the page, and the server has received exactly one request whose
            // body holds the content field.
            assertTrue(submitFeedback(intent, "希望加上夜间模式").isFinishing());
            assertEquals(1, server.received.size());
            assertTrue(server.received.get(0).contains("content=希望加上夜间模式"));
        } finally {
            // Runs in finally so that a failed assertion does not leave the server running.
            server.stop();
        }
    }

    /**
     * The server is stopped before its address is used, so the submit cannot reach it, and the
     * page is still expected to close. Here the intent is built by hand, carrying only the clzName
     * extra.
     */
    @Test
    public void feedbackFailureAlsoClosesThePage() throws Exception {
        FeedbackServer server = new FeedbackServer(0);
        server.stop();
        SPStaticUtils.put(SuggestionActivity.KEY_SERVER_URL, "http://localhost:" + server.getPort() + "/feedback");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuggestionActivity.class)
                .putExtra("clzName", SettingsFragment.class.getName());
        assertTrue(submitFeedback(intent, "反馈").isFinishing());
    }

    /**
     * After the page view is rebuilt, the banner holds one ad. The ad-free dialog reports 0 videos
     * watched today. Confirming plays a rewarded video that TTAdSdk completes at once with its
     * reward. That grants ad-free status, raises today's count to 1, and empties and hides the
     * banner and its close icon.
     */
    @Test
    public void watchingAVideoMakesTheAppAdFreeAndEmptiesTheBanner() {
        open();
        TestSupport.recreatePageView(main);
        FrameLayout banner = (FrameLayout) view(R.id.fl_ad);
        assertEquals(1, banner.getChildCount());
        view(R.id.home_item_ad_free).performClick();
        assertTrue(message().contains("今日已观看 0 次视频"));
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("恭喜您获得免广告奖励", toast());
        assertTrue(AdManager.isAdFree());
        assertEquals(1, AdManager.getTodayAdCount());
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, view(R.id.iv_close).getVisibility());
    }

    /**
     * With TTAdSdk.serving false, loadRewardVideo calls onError, so confirming shows the failure
     * toast and grants nothing. Then, with the public AdManager.isAdFree flag set directly, a
     * freshly opened page hides the ad-free item.
     */
    @Test
    public void videoErrorAndAuditTimeHideTheOffer() {
        TTAdSdk.serving = false;
        open();
        view(R.id.home_item_ad_free).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("获取广告失败，请重试", toast());
        assertFalse(AdManager.isAdFree());

        AdManager.isAdFree = true;
        open();
        assertEquals(View.GONE, view(R.id.home_item_ad_free).getVisibility());
    }

    /**
     * Seeds one session, two diary entries, three weight records and one checklist item. List
     * entry 0 shows the stored counts as a message. Entry 1 asks for confirmation, and confirming
     * empties all four stores and leaves the banner without an ad.
     */
    @Test
    public void personalInfoShowsCountsAndDeletesAll() {
        MovementRecordStorage storage = MovementRecordStorage.getInstance(RuntimeEnvironment.getApplication());
        MovementSession session = new MovementSession(10);
        session.startTime = System.currentTimeMillis();
        storage.saveSession(session);
        // nCopies repeats one instance, so each list holds the same object several times; only the
        // sizes matter here.
        storage.saveDiaryEntries(new ArrayList<>(Collections.nCopies(2, new MovementRecordStorage.StoredDiaryEntry())));
        storage.saveWeightRecords(new ArrayList<>(Collections.nCopies(3, new MovementRecordStorage.StoredWeightRecord())));
        storage.saveChecklist(new ArrayList<>(Collections.nCopies(1, new MovementRecordStorage.StoredChecklistItem())));
        open();

        view(R.id.home_item_personal_info).performClick();
        // A null view with position 0 is enough to trigger the list's first entry.
        dialog().getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("胎动记录：1\n日记：2\n宫缩记录：0\n体重记录：3\n产检记录：0", message());

        view(R.id.home_item_personal_info).performClick();
        dialog().getListView().performItemClick(null, 1, 1);
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("个人信息已删除", toast());
        assertEquals(0, storage.getRecordCount());
        assertTrue(storage.loadDiaryEntries().isEmpty() && storage.loadWeightRecords().isEmpty() && storage.loadChecklist().isEmpty());
        assertEquals(0, ((FrameLayout) view(R.id.fl_ad)).getChildCount());
    }

    /**
     * Creates one file in the cache folder; confirming the clear-cache dialog deletes it and shows
     * a toast.
     */
    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        open();
        view(R.id.home_item_clear_cache).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(cached.exists());
        assertEquals("缓存已清除", toast());
    }
}
