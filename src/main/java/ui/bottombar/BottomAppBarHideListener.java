/*
 * Listener tied to one BottomAppBar: each animation start increments the bar's d0, and each end
 * calls BottomAppBar.x on the bar and then sets its V to null.
 */
package ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public class BottomAppBarHideListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomAppBar;

    public BottomAppBarHideListener(BottomAppBar b) {
        bottomAppBar = b;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        BottomAppBar.x(bottomAppBar);
        bottomAppBar.V = null;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        bottomAppBar.d0++;
    }
}
