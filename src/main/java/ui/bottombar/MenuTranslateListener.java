/*
 * Listener that acts only when an animation ends without a cancel. It settles the bar's e0, then
 * sets the menu view's translationX through MenuTranslateRunnable, built from the mode and flag
 * given at construction. A nonzero e0 is reset to 0 before the menu is cleared and the old value
 * passed to the bar's n, so a later end finds 0.
 */
package ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public class MenuTranslateListener extends AnimatorListenerAdapter {
    public final int mode;
    public final boolean animate;

    public final ActionMenuView menuView;
    public final BottomAppBar bottomBar;
    /**
     * Set by a cancel, which Android follows with an end callback; it makes that end do nothing.
     */
    public boolean cancelled;

    public MenuTranslateListener(BottomAppBar bar,
                          final ActionMenuView menu,
                          int align,
                          boolean fabAttached) {
        bottomBar = bar;
        menuView = menu;
        mode = align;
        animate = fabAttached;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if(!cancelled) {
            int oldMode = bottomBar.e0;
            boolean ma = oldMode != 0;

            if (oldMode != 0) {
                bottomBar.e0 = 0;
                bottomBar.getMenu().clear();
                bottomBar.n(oldMode);
            }
            MenuTranslateRunnable translate = new MenuTranslateRunnable(bottomBar, menuView, mode, animate);
            // после пересоздания меню сдвиг откладывается через post
            if (ma) {
                menuView.post(translate);
            } else {
                translate.run();
            }
        }
    }
}
