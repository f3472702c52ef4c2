package com.android.installreferrer.api;

import android.content.Context;

/**
 * STAND-IN for the Play install referrer client (the Play Store's service can't be had here).
 * startConnection answers the listener at once: 0 (connected) when a store referrer is given in
 * storeReferrer, else 2 (not supported, as on a device without the store); getInstallReferrer then
 * gives the referrer details. Nothing is fetched.
 */
public class InstallReferrerClient {
    /** The referrer the store holds for this install; null when there is no store. */
    public static volatile String storeReferrer;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        listener.onInstallReferrerSetupFinished(storeReferrer == null ? 2 : 0);
    }

    public ReferrerDetails getInstallReferrer() {
        return new ReferrerDetails(storeReferrer);
    }

    public static class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }
}
