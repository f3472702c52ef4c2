// Stand-in for Material's slider change listener (not served here): told each thumb value change.
package com.google.android.material.slider;

public interface BaseOnChangeListener<S> {
    void onValueChange(S slider, float value, boolean fromUser);
}
