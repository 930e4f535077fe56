/*
 * Test helpers for Robolectric. reset clears the static state the app keeps between tests. The
 * other helpers run the main looper, read started activities, views, text and toasts, and draw
 * screenshots.
 */
package com.jalbedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.Utils;
import com.jalbedor.R;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.jalbedor.common.CommConstant;
import com.jalbedor.lib.ad.AdManager;
import com.jalbedor.model.AppSettingsStorage;
import com.jalbedor.model.FeedbackHelper;
import com.jalbedor.model.MovementRecordStorage;
import com.jalbedor.utils.AdUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;

/** Puts the app's process-wide state back to a fresh start before each test. */
public final class TestSupport {

    public static void reset() throws Exception {
        // Sets each singleton's private static instance field to null, so the next getInstance
        // call builds a new object.
        for (Class<?> singleton : new Class<?>[]{MovementRecordStorage.class, AppSettingsStorage.class, FeedbackHelper.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // closedPages is final, so it is emptied in place; otherwise a banner closed in one test
        // would stay hidden in the next.
        Field closedPages = AdUtils.class.getDeclaredField("closedPages");
        closedPages.setAccessible(true);
        ((Set<?>) closedPages.get(null)).clear();
        // utilcodex keeps registered listeners in a private set on its receiver singleton;
        // emptying it drops listeners left behind by screens from earlier tests.
        Class<?> networkReceiver = Class.forName("com.blankj.utilcode.util.NetworkUtils$NetworkChangedReceiver");
        Method receiver = networkReceiver.getDeclaredMethod("getInstance");
        receiver.setAccessible(true);
        Field networkListeners = networkReceiver.getDeclaredField("mListeners");
        networkListeners.setAccessible(true);
        ((Set<?>) networkListeners.get(receiver.invoke(null))).clear();
        // Utils needs the test application before SPStaticUtils can reach its preferences, so this
        // comes before clear.
        Utils.init(RuntimeEnvironment.getApplication());
        SPStaticUtils.clear();
        AdManager.isAdFree = false;
        CommConstant.IS_POWERRECEIVER = false;
        TTAdSdk.serving = true;
    }

    public static void idle() {
        // Runs the tasks already due on Robolectric's paused main looper, such as posted
        // callbacks; a delayed task still waits until its time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The class name of the Activity that the given one started last. */
    public static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null when no activity was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** A view of the page (fragment) that the main screen shows. */
    public static View pageView(FragmentActivity main, int id) {
        // Expects a fragment in fl_content that has a view; otherwise this throws
        // NullPointerException.
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView().findViewById(id);
    }

    /** Destroys and recreates the view of the page that the main screen shows, keeping the fragment. */
    public static void recreatePageView(FragmentActivity main) {
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // commitNow runs each transaction at once, so the detach destroys the page's view and the
        // attach rebuilds it before this method returns.
        main.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text of the latest toast, whether shown by Toast.makeText or utilcodex's ToastUtils. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Toast.makeText toasts carry their text in the shadow; ToastUtils shows a custom view, so
        // for those the text is read from that view's message TextView.
        if (toast == null || ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window must already be laid out: a width or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
