/*
 * A dialog-style activity whose title, message and two button labels come from intent extras,
 * along with a permission array under PERMISSION. The first button or a tap on the root view just
 * closes it. The second button requests the permissions through EasyPermissions with request code
 * 1000. Once EasyPermissions reports the result, granted or denied, the activity finishes.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import projectdemo.smsf.com.projecttemplate.R;

import pub.devrel.easypermissions.EasyPermissions;

public class DialogActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    public static final String EXTRA_BUTTON1_TEXT = "EXTRA_BUTTON1_TEXT";
    public static final String EXTRA_BUTTON2_TEXT = "EXTRA_BUTTON2_TEXT";
    public static final  String PERMISSION="permission";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        TextView title_tv = findViewById(R.id.dialog_title);
        TextView message_tv = findViewById(R.id.dialog_message);
        Button button1 = findViewById(R.id.dialog_button1);
        Button button2 = findViewById(R.id.dialog_button2);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        String button1_text = getIntent().getStringExtra(EXTRA_BUTTON1_TEXT);
        String button2_text = getIntent().getStringExtra(EXTRA_BUTTON2_TEXT);
        // Null when the caller did not pass the PERMISSION extra.
        String[] permission = getIntent().getStringArrayExtra(PERMISSION);


        title_tv.setText(title);
        message_tv.setText(message);
        button1.setText(button1_text);
        button2.setText(button2_text);

        button1.setOnClickListener(view -> {
            finish();
        });

        button2.setOnClickListener(view -> {
            // The result for code 1000 comes back through onRequestPermissionsResult, which hands
            // it to EasyPermissions.
            EasyPermissions.requestPermissions(this,"需要获取权限",1000,permission);
        });

        // A tap outside the dialog content acts like the first (dismiss) button.
        findViewById(R.id.dialog_root).setOnClickListener(view -> {
            finish();
        });
    }

    /**
     * Empty body swallows Back, so only the buttons or a root tap can close the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding EasyPermissions would never call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // The activity closes whatever the user chose; callers see the outcome only through the
        // permission state.
        finish();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        finish();
    }
}
