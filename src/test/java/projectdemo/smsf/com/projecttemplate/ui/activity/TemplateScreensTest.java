/*
 * Checks two template screens that are built directly with Robolectric. DialogActivity takes its
 * texts and the permission to ask for from intent extras, and ExitAppAdActivity shows an ad with
 * two buttons. The dialog tests cover each way the screen closes, including the permission request
 * with and without a rationale dialog. The exit tests check which activity starts and that
 * DCUniMPSDK receives exactly one close request.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import static com.jalbedor.TestSupport.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalbedor.R;
import com.jalbedor.TestSupport;
import com.jalbedor.lib.ui.splash.TTAdManagerHolder;
import com.jalbedor.login.ui.MemberVipActivity;

import io.dcloud.feature.sdk.DCUniMPSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TemplateScreensTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Builds a fresh screen on each call, since a finished one cannot be reused. The intent
     * carries a title, a message, two button labels and a one-entry CAMERA permission array.
     */
    private static DialogActivity dialog() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra(DialogActivity.EXTRA_TITLE, "需要权限")
                .putExtra(DialogActivity.EXTRA_MESSAGE, "记录需要存储权限")
                .putExtra(DialogActivity.EXTRA_BUTTON1_TEXT, "取消")
                .putExtra(DialogActivity.EXTRA_BUTTON2_TEXT, "去授权")
                .putExtra(DialogActivity.PERMISSION, new String[]{Manifest.permission.CAMERA});
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }

    /**
     * A back press is ignored, while the first button and a tap on the root each close the screen.
     * The second button requests CAMERA, and the screen closes once a granted result arrives.
     */
    @Test
    public void dialogShowsItsExtrasAndEachWayOutCloses() {
        DialogActivity screen = dialog();
        assertEquals("需要权限", ((TextView) screen.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("记录需要存储权限", ((TextView) screen.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals("去授权", ((Button) screen.findViewById(R.id.dialog_button2)).getText().toString());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.dialog_button1).performClick();
        assertTrue(screen.isFinishing());

        screen = dialog();
        screen.findViewById(R.id.dialog_root).performClick();
        assertTrue(screen.isFinishing());

        screen = dialog();
        screen.findViewById(R.id.dialog_button2).performClick();
        assertAskedForCameraAndClosesOn(screen, PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Checks that CAMERA alone was requested, then delivers a result for it under request code
     * 1000; both callers expect the screen to finish, whether the result is granted or denied.
     */
    private static void assertAskedForCameraAndClosesOn(DialogActivity screen, int result) {
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        screen.onRequestPermissionsResult(1000, new String[]{Manifest.permission.CAMERA}, new int[]{result});
        assertTrue(screen.isFinishing());
    }

    /**
     * When the package manager says a rationale should be shown, the second button first opens an
     * AlertDialog and the screen stays open. That dialog's positive button then makes the
     * permission request, and a denied result still closes the screen.
     */
    @Test
    public void dialogKeepsThePermissionRationaleUpUntilItIsAnswered() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        DialogActivity screen = dialog();
        screen.findViewById(R.id.dialog_button2).performClick();
        TestSupport.idle();
        assertFalse(screen.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertAskedForCameraAndClosesOn(screen, PackageManager.PERMISSION_DENIED);
    }

    /**
     * The ad holder is initialised first, and the container gets one ad view. The left button
     * starts MemberVipActivity and finishes the screen. On a second screen, the right button
     * finishes it and adds exactly one close request, measured against the count read just before
     * the click.
     */
    @Test
    public void exitAdShowsTheAdAndItsTwoButtons() {
        TTAdManagerHolder.init(RuntimeEnvironment.getApplication());
        ExitAppAdActivity screen = Robolectric.buildActivity(ExitAppAdActivity.class).setup().get();
        assertEquals(1, ((FrameLayout) screen.findViewById(R.id.container)).getChildCount());
        screen.findViewById(R.id.bt_left).performClick();
        assertEquals(MemberVipActivity.class.getName(), nextStarted(screen));
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(ExitAppAdActivity.class).setup().get();
        int closeRequests = DCUniMPSDK.getInstance().getCloseRequests();
        screen.findViewById(R.id.bt_right).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(closeRequests + 1, DCUniMPSDK.getInstance().getCloseRequests());
    }
}
