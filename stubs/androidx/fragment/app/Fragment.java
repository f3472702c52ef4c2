// Stand-in for the androidx fragment library's Fragment (not served here): a fragment whose view,
// if it makes one, the manager adds to and removes from its container view.
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    Bundle arguments;
    Activity activity;
    FragmentManager manager;
    String tag;
    int containerId;
    View view;

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public Activity getActivity() {
        return activity;
    }

    public FragmentManager getParentFragmentManager() {
        return manager;
    }

    public boolean isAdded() {
        return manager != null && manager.added.contains(this);
    }

    /** The fragment's view, added to the container; null for none. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Called once the fragment is removed. */
    public void onDestroy() {
    }
}
