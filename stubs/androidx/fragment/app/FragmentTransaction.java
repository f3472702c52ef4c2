// Stand-in for the androidx fragment library's transaction (not served here): add, replace and
// remove, applied at commit; the fragment's view really enters and leaves its container, with the
// set animations.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

public class FragmentTransaction {
    static final int OP_ADD = 1, OP_REPLACE = 2, OP_REMOVE = 3;
    final FragmentManager manager;
    int enterAnim, exitAnim;
    final ArrayList<Object[]> ops = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        enterAnim = enter;
        exitAnim = exit;
        return this;
    }

    /** Adds a fragment with no view in a container. */
    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, fragment, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return op(containerViewId, fragment, tag, OP_ADD);
    }

    /** Replaces what the container holds with the fragment. */
    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        if (containerViewId == 0)
            throw new IllegalArgumentException("Must use non-zero containerViewId");
        return op(containerViewId, fragment, tag, OP_REPLACE);
    }

    FragmentTransaction op(int containerViewId, Fragment fragment, String tag, int op) {
        fragment.tag = tag;
        fragment.containerId = containerViewId;
        ops.add(new Object[]{op, fragment});
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(new Object[]{OP_REMOVE, fragment});
        return this;
    }

    /** Commits: the operations run now, in order. There is no back stack, so the id is negative. */
    public int commit() {
        for (Object[] op : ops) {
            Fragment fragment = (Fragment) op[1];
            if ((int) op[0] == OP_REMOVE) {
                removeNow(fragment);
                continue;
            }
            if ((int) op[0] == OP_REPLACE) {
                for (Fragment old : new ArrayList<>(manager.added)) {
                    if (old.containerId == fragment.containerId)
                        removeNow(old);
                }
            }
            manager.added.add(fragment);
            fragment.activity = manager.activity;
            fragment.manager = manager;
            ViewGroup container = fragment.containerId == 0 ? null : manager.activity.findViewById(fragment.containerId);
            fragment.view = fragment.onCreateView(manager.activity.getLayoutInflater(), container, null);
            if (fragment.view != null && container != null) {
                container.addView(fragment.view);
                if (enterAnim != 0)
                    fragment.view.startAnimation(AnimationUtils.loadAnimation(manager.activity, enterAnim));
            }
        }
        ops.clear();
        return -1;
    }

    void removeNow(Fragment fragment) {
        if (!manager.added.remove(fragment))
            return;
        View view = fragment.view;
        if (view != null && view.getParent() instanceof ViewGroup) {
            // a view animating out stays drawn until its animation ends
            if (exitAnim != 0)
                view.startAnimation(AnimationUtils.loadAnimation(manager.activity, exitAnim));
            ((ViewGroup) view.getParent()).removeView(view);
        }
        fragment.onDestroy();
    }
}
