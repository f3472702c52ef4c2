/*
 * Feeds the sensor-based device rotation, snapped to a multiple of 90, into
 * CameraOrientation.updateOrientation; CameraOrientation.start creates and enables this listener.
 */
package camera;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationListener extends OrientationEventListener {
    public final CameraOrientation owner;

    public OrientationListener(CameraOrientation owner, Context context, int rate) {
        super(context, rate);
        this.owner = owner;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        int tmp;
        // Sensor readings map as follows: 330 to 0, 250 to 90, 150 to 180 and 60 to 270. An
        // unknown orientation (-1) also maps to 0.
        if(orientation >= 315 || orientation < 45)
            tmp = 0;
        else if(orientation >= 225)
            tmp = 90;
        else
            tmp = (orientation >= 135) ? 180 : 270;
        owner.updateOrientation(tmp);
    }
}
