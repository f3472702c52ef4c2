// Stand-in for the androidx fragment library's FragmentManager (not served here): the fragments
// added to one activity, found by tag. It keeps no back stack: the callers' back is their own.
package androidx.fragment.app;

import android.app.Activity;

import java.util.ArrayList;

public class FragmentManager {
    final Activity activity;
    final ArrayList<Fragment> added = new ArrayList<>();

    public FragmentManager(Activity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** Finds an added fragment by tag, the latest first. */
    public Fragment findFragmentByTag(String tag) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(added.get(i).tag))
                return added.get(i);
        }
        return null;
    }
}
