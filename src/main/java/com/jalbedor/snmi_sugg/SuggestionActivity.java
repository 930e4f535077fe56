/*
 * The feedback page refuses empty text. Otherwise it POSTs the text, the contact and the package
 * name as a form on a background thread. Back on the UI thread, it builds the class named by the
 * "clzName" extra and tells it whether the server answered HTTP 200. The server address comes from
 * a saved setting, with a local default. If that class cannot be loaded or built, the page simply
 * closes.
 */
package com.jalbedor.snmi_sugg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalbedor.R;
import com.jalbedor.snmi_sugg.Interface.SuggestionInterface;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The feedback page. Extras: "kfNumber" (shown when given) and "clzName", the SuggestionInterface
 * that is told how sending went.
 */
public class SuggestionActivity extends AppCompatActivity {
    /** Setting that holds the feedback server's address. */
    public static final String KEY_SERVER_URL = "suggestion_server_url";
    /**
     * Used only when nothing is stored under KEY_SERVER_URL.
     */
    private static final String DEFAULT_SERVER_URL = "http://localhost:8780/feedback";

    private EditText etContent;
    private EditText etContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        etContent = findViewById(R.id.et_content);
        etContact = findViewById(R.id.et_contact);
        String kfNumber = getIntent().getStringExtra("kfNumber");
        if (!TextUtils.isEmpty(kfNumber)) {
            TextView tvKfNumber = findViewById(R.id.tv_kf_number);
            tvKfNumber.setText("客服：" + kfNumber);
            tvKfNumber.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        String content = etContent.getText().toString().trim();
        if (content.isEmpty()) {
            ToastUtils.showShort(R.string.suggestion_empty);
            return;
        }
        String contact = etContact.getText().toString().trim();
        String url = SPStaticUtils.getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
        // Android does not allow network calls on the main thread, so the call runs on a thread of
        // its own; the result is posted back because report works with the activity.
        new Thread(() -> {
            boolean sent = send(url, content, contact);
            runOnUiThread(() -> report(sent));
        }).start();
    }

    private boolean send(String url, String content, String contact) {
        try {
            // Each value is URL-encoded as UTF-8, so an & or = typed in the feedback cannot split
            // the form fields; an empty contact is sent as "contact=".
            String body = "content=" + URLEncoder.encode(content, "UTF-8")
                    + "&contact=" + URLEncoder.encode(contact, "UTF-8")
                    + "&pkg=" + URLEncoder.encode(getPackageName(), "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            // Any code other than 200, including other 2xx codes, counts as a failure; so does any
            // exception, such as a timeout after 10 seconds.
            int code = connection.getResponseCode();
            connection.disconnect();
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void report(boolean sent) {
        try {
            // Every report builds a new instance through the class's no-argument constructor. A
            // missing extra, an unknown class, or a class that is not a SuggestionInterface all
            // land in the catch, which closes the page. On success the callback decides what
            // happens to the page.
            SuggestionInterface callback = (SuggestionInterface) Class.forName(getIntent().getStringExtra("clzName"))
                    .getDeclaredConstructor().newInstance();
            if (sent) {
                callback.doReqSuccessed(this);
            } else {
                callback.doReqFailed(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }
}
