/*
 * Reports the link between this device's Android ID and the stored uid. It builds "aid=<android
 * id>&uid=<uid>", Base64-encodes it and appends it to BASEURL as q. The request is then sent as an
 * asynchronous GET, and the response is never read.
 */
package projectdemo.smsf.com.projecttemplate.utils;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.jalbedor.login.ui.utils.Base64Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public class DevUtils {
    public static String BASEURL = "https://s.adreport.example/ad/idmap?q=";
    public static void relevanceReport(){

        String sb = "aid=";

        sb += DeviceUtils.getAndroidID();
        sb += "&";

        sb += "uid=";
        String uid = SPStaticUtils.getString("freenote_uid");
        sb += uid;

        // getBytes() uses the platform default charset before encoding.
        byte[] bytes = sb.getBytes();
        String encodeb64 = Base64Utils.encode(bytes);

        String url = BASEURL + encodeb64;

        // Fire-and-forget: the callback parses nothing and ignores errors, so callers get no sign
        // of success or failure.
        OkHttpUtils.get().url(url).build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int i) {

            }

            @Override
            public void onResponse(Object o, int i) {

            }

        });
    }
}
