/*
 * Encodes the form body once before the loop and reuses it on every try, then tells done whether
 * any try got a 200. With 3 tries and answers 500 then 200, the loop stops after the second try
 * and done hears true.
 */
package app.http;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.core.StartupConfig;
import app.diagnostics.Strings;
import callback.CallbackData;
import util.timing.BoolChangeListener;

/**
 * Posts form-encoded data to the report server's path, trying up to the given number of times.
 * Failures go to Logcat only, so a failing report cannot trigger another report.
 */
public class RetryRequestTask implements Runnable {
    public final CallbackData data;
    public final int tries;
    public final String path;
    public final BoolChangeListener done;

    public RetryRequestTask(CallbackData data, int tries, String path, BoolChangeListener done) {
        this.data = data;
        this.tries = tries;
        this.path = path;
        this.done = done;
    }

    @Override
    public void run() {
        byte[] body = Strings.encode(data.fields).getBytes(StandardCharsets.UTF_8);
        boolean sent = false;
        // With tries at 0 or below, nothing is sent and done hears false.
        for (int i = 0; i < tries && !sent; i++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(StartupConfig.reportUrl + path).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                // Any other code, such as a redirect or 500, counts as a failure and leads to the
                // next try.
                sent = connection.getResponseCode() == 200;
                connection.disconnect();
            } catch (Exception e) {
                // A timeout or connection error is logged with its try number, counted from 1, and
                // the loop goes on.
                Log.w("RetryRequestTask", "try " + (i + 1), e);
            }
        }
        if (done != null) {
            done.onChanged(sent);
        }
    }
}
