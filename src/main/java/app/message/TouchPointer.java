/*
 * Holds the state of one touch pointer. id and localId are fixed at construction, while point,
 * pressure and the pressed flag change through setters and start as null, 0 and false. getPoint
 * therefore returns null until setPoint is called, and setPoint stores the Point reference, so
 * later changes to that object show through getPoint.
 */
package app.message;

import android.graphics.Point;

// 代表屏幕上的一个触点
public class TouchPointer {
    // 一个固定的id
    private final long id;
    // 本地分配的id
    private final int localId;
    // 指针位置
    private Point point;
    // 压力
    private float pressure;
    private boolean pressed;

    public TouchPointer(long id, int localId) {
        this.id = id;
        this.localId = localId;
    }

    public long getId() {
        return id;
    }

    public int getLocalId() {
        return localId;
    }

    public Point getPoint() {
        return point;
    }

    public float getPressure() {
        return pressure;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
}
