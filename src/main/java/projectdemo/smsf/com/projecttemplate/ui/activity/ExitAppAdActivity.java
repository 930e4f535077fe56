/*
 * Exit screen that shows an express ad in a container and offers two choices. Left opens the
 * membership page, right leaves the current uni mini-program through DCUniMPSDK. Both choices
 * finish this activity.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalbedor.lib.ad.MessageADUtils;
import com.jalbedor.login.ui.MemberVipActivity;
import com.jalbedor.lib.ui.splash.ADConstant;

import io.dcloud.feature.sdk.DCUniMPSDK;

import projectdemo.smsf.com.projecttemplate.R;

public class ExitAppAdActivity extends AppCompatActivity {
    private TextView bt_left,bt_right;
    private FrameLayout container;
    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_app_ad);
        bt_left = findViewById(R.id.bt_left);
        bt_right = findViewById(R.id.bt_right);
        container = findViewById(R.id.container);
        MessageADUtils.getInstance();
        // The ad is placed inside container, so the layout must contain that FrameLayout; the
        // close-screen placement id comes from ADConstant.
        MessageADUtils.loadExpressAd(mContext, ADConstant.CSJ_CLOSE_ID,container,0,0);
        bt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing after starting the membership page removes this exit screen from the
                // back stack.
                Intent intent = new Intent(ExitAppAdActivity.this, MemberVipActivity.class);
        startActivity(intent);
        finish();

            }
        });
        bt_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity is finished first, then the running mini-program is closed as
                // well.
                finish();
                DCUniMPSDK.getInstance().closeCurrentApp();
            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
