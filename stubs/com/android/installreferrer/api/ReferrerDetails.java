package com.android.installreferrer.api;

/**
 * STAND-IN for the Play install referrer library's details (see InstallReferrerClient): the
 * referrer the store gave.
 */
public class ReferrerDetails {
    final String installReferrer;

    ReferrerDetails(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }
}
