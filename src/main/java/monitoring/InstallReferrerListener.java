package monitoring;

import android.os.Bundle;
import android.support.v4.media.a_2;
import app.diagnostics.AppLog;
import app.diagnostics.PrefKey;
import app.diagnostics.Prefs;
import referrer.InstallReferrerCallback;

public class InstallReferrerListener implements InstallReferrerCallback {

  public final a_2 referrerClient;

  public void onInstallReferrerSetupFinished(int responseCode) {
    // Only response code 0 reads the referrer; any other code is dropped without a log entry.
    if (responseCode == 0) {
      try {
        String referrer = ((Bundle) referrerClient.h().b).getString("install_referrer");

        // A missing referrer leaves any previously stored value untouched.
        if (referrer != null) {
          Prefs.putString(PrefKey.GOOGLE_PLAY_REFERRER, referrer);
        }
      } catch (Exception e) {
        AppLog.log("ERROR", "InstallReferrer", "onInstallReferrerSetupFinished " + responseCode, e);
      }
    }
  }

  public InstallReferrerListener(a_2 referrerClient) {
    this.referrerClient = referrerClient;
  }

}
