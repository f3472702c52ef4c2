package miv.libshared.ui.w.impl.elemw;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ui.UiElement;

/**
 * Spacing element.
 *
 * Adds an empty LinearLayout to create space in the layout.
 */
public class SpaceElemW extends UiElement {
    @Override
    public ViewGroup build(ViewGroup parent) {
        LinearLayout l = new LinearLayout(parent.getContext());
        // Returns the parent, so elements built after the spacer stay its siblings.
        addTo(parent, l);
        return parent;
    }
}
