package config.model;

import camera.CameraOrientation;
import util.timing.Action;

/**
 * One callback class for several callers: kind selects what it does with its owner.
 */
public class ConfigTaskDispatcher implements Action {
    public final Object owner;
    public final int kind;

    public ConfigTaskDispatcher(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onAction() {
        switch (kind) {
            case 1: // shortly after a camera's orientation is made: the sensor, unless an activity shows
                CameraOrientation.start((CameraOrientation) owner);
                break;
        }
    }
}
