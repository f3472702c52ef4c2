// Stand-in for Material's Slider (not served here): a one-thumb BaseSlider.
package com.google.android.material.slider;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Collections;

public class Slider extends BaseSlider<Slider> {
    public interface OnChangeListener extends BaseOnChangeListener<Slider> {
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(float value) {
        setValuesList(Collections.singletonList(value), false);
    }
}
