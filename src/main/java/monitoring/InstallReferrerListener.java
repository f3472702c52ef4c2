/*
 * Receives the result of an install referrer connection and, when it succeeds, stores the referrer
 * string in preferences under the Play referrer key. A failure while reading the referrer is
 * logged together with the response code.
 */
package monitoring;

import app.diagnostics.AppLog;
import app.diagnostics.PrefKey;
import app.diagnostics.Prefs;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

public class InstallReferrerListener implements InstallReferrerStateListener {

  public final InstallReferrerClient referrerClient;

  public void onInstallReferrerSetupFinished(int responseCode) {
    // 0 is InstallReferrerClient's OK response, and any other code leaves preferences untouched.
    if (responseCode == 0) {
      try {
        String referrer = referrerClient.getInstallReferrer().getInstallReferrer();

        if (referrer != null) {
          Prefs.putString(PrefKey.GOOGLE_PLAY_REFERRER, referrer);
        }
      } catch (Exception e) {
        AppLog.log("ERROR", "InstallReferrer", "onInstallReferrerSetupFinished " + responseCode, e);
      }
    }
  }

  public InstallReferrerListener(InstallReferrerClient referrerClient) {
    this.referrerClient = referrerClient;
  }

}
