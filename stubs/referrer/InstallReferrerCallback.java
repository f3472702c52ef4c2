package referrer;

/**
 * STAND-IN for the Play install referrer library's connection listener (see
 * android.support.v4.media.a_2): told once the connection is set up, 0 meaning connected so that
 * the referrer can be read.
 */
public interface InstallReferrerCallback {
    void onInstallReferrerSetupFinished(int responseCode);
}
