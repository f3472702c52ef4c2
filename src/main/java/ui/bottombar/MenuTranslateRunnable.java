/*
 * Runnable that sets the menu view's translationX to what the bar's D returns for that view, mode
 * and flag, so the shift can run at once or be posted.
 */
package ui.bottombar;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public class MenuTranslateRunnable implements Runnable {
    public final BottomAppBar bottomBar;
    public final ActionMenuView menuView;
    public final int mode;
    public final boolean animate;
    public MenuTranslateRunnable(BottomAppBar B,ActionMenuView V,int n,boolean b){
        bottomBar = B;
        menuView = V;
        mode = n;
        animate= b;
    }
    @Override
    public void run() {
        menuView.setTranslationX(bottomBar.D(menuView, mode, animate));
    }
}
