/*
 * Stand-in for the membership (billing) module, which this build does not have: a plain screen
 * that says the service is not available. Nobody becomes a member here.
 */
package com.jalbedor.login.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.jalbedor.R;

public class MemberVipActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.service_unavailable);
        setContentView(text);
    }
}
