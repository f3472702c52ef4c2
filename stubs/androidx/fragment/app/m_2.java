// Stand-in for the androidx fragment library's Fragment (not served here): a fragment whose view,
// if it makes one, the manager adds to and removes from its container view.
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class m_2 {
    public Bundle arguments;
    public Activity activity;
    public z_2 manager;
    public String tag;
    public int containerId;
    public View view;
    /** Set by K(), the fragment's destroy. */
    public boolean D;

    /** Sets the arguments. */
    public void b0(Bundle args) {
        arguments = args;
    }

    /** The fragment's view, added to the container; null for none. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /** Destroy: called once the fragment is removed. */
    public void K() {
        D = true;
    }
}
