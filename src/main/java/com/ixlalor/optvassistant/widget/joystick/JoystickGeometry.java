package com.ixlalor.optvassistant.widget.joystick;

/**
 * Plane geometry of the joystick thumb: the finger's distance from the centre, and the point on
 * the travel circle in the finger's direction once the finger is further out.
 */
public final class JoystickGeometry {

    private JoystickGeometry() {
    }

    public static double distance(double x1, double y1, double x2, double y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * The point at radius from (cx, cy) on the line towards (x, y). TouchView calls it only for a
     * finger beyond the radius, so (x, y) is never the centre itself.
     */
    public static double[] clampToCircle(double cx, double cy, double x, double y, double radius) {
        double scale = radius / distance(cx, cy, x, y);
        return new double[]{cx + (x - cx) * scale, cy + (y - cy) * scale};
    }
}
