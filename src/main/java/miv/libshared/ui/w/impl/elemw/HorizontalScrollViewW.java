package miv.libshared.ui.w.impl.elemw;

import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import app.ui.Layouts;
import app.ui.UiElement;

/**
 * Horizontal scrollable container element.
 *
 * Wraps content in an HorizontalScrollView to enable horizontal scrolling
 * for content that exceeds the screen width.
 */
public class HorizontalScrollViewW extends UiElement {
    /**
     * Builds the horizontal scroll view container.
     *
     * @param parent the parent view group to add the scroll view to
     * @return the created scroll view
     */
    @Override
    public ViewGroup build(ViewGroup parent) {
        HorizontalScrollView scroll = new HorizontalScrollView(parent.getContext());
        // Fill viewport stretches narrow content to the full width, while wider content scrolls.
        scroll.setFillViewport(true);
        parent.addView(scroll, Layouts.matchWrapParams);
        // Unlike most elements, this returns the new container rather than the parent.
        return scroll;
    }
}
