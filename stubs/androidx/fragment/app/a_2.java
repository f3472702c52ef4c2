// Stand-in for the androidx fragment library's transaction (not served here): add (op 1), replace
// (op 2) and remove, applied at commit; the fragment's view really enters and leaves its
// container, with the set animations.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

public class a_2 {
    public final z_2 manager;
    public int enterAnim, exitAnim;
    public final ArrayList<Object[]> ops = new ArrayList<>();

    public a_2(z_2 manager) {
        this.manager = manager;
    }

    /** Sets the enter and exit animations. */
    public a_2 c(int enter, int exit) {
        enterAnim = enter;
        exitAnim = exit;
        return this;
    }

    /** Adds (op 1) or replaces what the container holds with (op 2) the fragment. */
    public void f(int containerId, m_2 fragment, String tag, int op) {
        fragment.tag = tag;
        fragment.containerId = containerId;
        ops.add(new Object[]{op, fragment});
    }

    public a_2 remove(m_2 fragment) {
        ops.add(new Object[]{3, fragment});
        return this;
    }

    /** Commits: the operations run now, in order. */
    public void e(boolean allowStateLoss) {
        for (Object[] op : ops) {
            m_2 fragment = (m_2) op[1];
            if ((int) op[0] == 3) {
                removeNow(fragment);
                continue;
            }
            if ((int) op[0] == 2) {
                for (m_2 old : new ArrayList<>(manager.added)) {
                    if (old.containerId == fragment.containerId)
                        removeNow(old);
                }
            }
            manager.added.add(fragment);
            fragment.activity = manager.activity;
            fragment.manager = manager;
            ViewGroup container = fragment.containerId == 0 ? null : manager.activity.findViewById(fragment.containerId);
            fragment.view = fragment.onCreateView(manager.activity.getLayoutInflater(), container);
            if (fragment.view != null && container != null) {
                container.addView(fragment.view);
                if (enterAnim != 0)
                    fragment.view.startAnimation(AnimationUtils.loadAnimation(manager.activity, enterAnim));
            }
        }
        ops.clear();
    }

    public void removeNow(m_2 fragment) {
        if (!manager.added.remove(fragment))
            return;
        View view = fragment.view;
        if (view != null && view.getParent() instanceof ViewGroup) {
            // a view animating out stays drawn until its animation ends
            if (exitAnim != 0)
                view.startAnimation(AnimationUtils.loadAnimation(manager.activity, exitAnim));
            ((ViewGroup) view.getParent()).removeView(view);
        }
        fragment.K();
    }
}
