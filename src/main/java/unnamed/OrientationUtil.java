/*
 * Maps two tilt readings to 0, 90, 180 or 270 degrees by the axis with the larger magnitude,
 * giving 0 below the thresholds; e.g. x=5, y=2 gives 270.
 */
package unnamed;

public class OrientationUtil {

    public static int getRotationFromTilt(float x, float y) {
        int tilt = 0;
        if (Math.abs(x) > Math.abs(y)) {
            if (x > 4) {
                tilt = 270;
            } else if (x < -4) {
                tilt = 90;
            }
        } else {
            if (y > 7) {
                tilt = 0;
            } else if (y < -7) {
                tilt = 180;
            }
        }
        return tilt;
    }
}
