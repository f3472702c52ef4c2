/*
 * Two slider styles that a Value may request through setUiType.
 */
package app.config.value;

public enum UiType {
    SeekBar,
    Slider
}
