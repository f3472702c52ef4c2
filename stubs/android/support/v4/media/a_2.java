package android.support.v4.media;

import android.os.Bundle;

import referrer.InstallReferrerCallback;

/**
 * STAND-IN for the Play install referrer client (the Play Store's service can't be had here).
 * startConnection answers the callback at once: 0 (connected) when a store referrer is given in
 * storeReferrer, else 2 (not supported, as on a device without the store); h() then gives the
 * referrer details, whose bundle holds "install_referrer". Nothing is fetched.
 */
public class a_2 {
    /** The referrer the store holds for this install; null when there is no store. */
    public static volatile String storeReferrer;

    public void startConnection(InstallReferrerCallback callback) {
        callback.onInstallReferrerSetupFinished(storeReferrer == null ? 2 : 0);
    }

    public Details h() {
        Bundle bundle = new Bundle();
        bundle.putString("install_referrer", storeReferrer);
        return new Details(bundle);
    }

    /** The referrer details: b is their bundle. */
    public static class Details {
        public final Bundle b;

        public Details(Bundle b) {
            this.b = b;
        }
    }
}
