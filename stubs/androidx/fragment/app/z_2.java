// Stand-in for the androidx fragment library's FragmentManager (not served here): the fragments
// added to one activity, found by tag. It keeps no back stack: the callers' back is their own.
package androidx.fragment.app;

import android.app.Activity;

import java.util.ArrayList;

public class z_2 {
    public final Activity activity;
    public final ArrayList<m_2> added = new ArrayList<>();

    public z_2(Activity activity) {
        this.activity = activity;
    }

    /** Finds an added fragment by tag, the latest first. */
    public m_2 I(String tag) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(added.get(i).tag))
                return added.get(i);
        }
        return null;
    }
}
