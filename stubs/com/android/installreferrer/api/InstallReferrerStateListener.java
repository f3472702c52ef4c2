package com.android.installreferrer.api;

/**
 * STAND-IN for the Play install referrer library's connection listener (see
 * InstallReferrerClient): told once the connection is set up, 0 meaning connected so that the
 * referrer can be read.
 */
public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);
}
