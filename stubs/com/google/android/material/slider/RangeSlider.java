// Stand-in for Material's RangeSlider (not served here): a BaseSlider with a thumb per value.
package com.google.android.material.slider;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Arrays;

public class RangeSlider extends BaseSlider<RangeSlider> {
    public interface OnChangeListener extends BaseOnChangeListener<RangeSlider> {
    }

    public RangeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValues(Float... newValues) {
        setValuesList(Arrays.asList(newValues), false);
    }
}
