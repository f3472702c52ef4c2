// Stand-in for Material's slider change listener (not served here): told each thumb value change.
package slider;

public interface ValueChangeListener {
    void onValueChanged(Object slider, float value, boolean fromUser);
}
