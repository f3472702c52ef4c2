/*
 * Listener tied to one BottomAppBar: each animation start increments the bar's d0, and each end
 * calls BottomAppBar.x on the bar and then sets its W to null.
 */
package ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public class BottomAppBarShowListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomAppBar;
    public BottomAppBarShowListener(BottomAppBar b) {
        bottomAppBar = b;
    }
    @Override
    public void onAnimationEnd(Animator animator) {
        BottomAppBar.x(bottomAppBar);
        bottomAppBar.W = null;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        bottomAppBar.d0++;
    }
}
