/*
 * Pairs a touch point with the screen size it was measured against and writes both into a
 * ByteBuffer; equality and hashing use both parts.
 */
package app.message;

import android.graphics.Point;

import java.nio.ByteBuffer;
import java.util.Objects;

// 记录触摸点位置
public class ScreenPosition {
    // 某点位置
    private Point point;
    // 屏幕尺寸
    private Size2 screenSize;

    public ScreenPosition(Point point, Size2 screenSize) {
        this.point = point;
        this.screenSize = screenSize;
    }

    /**
     * Writes 12 bytes in the buffer's byte order: x and y as ints, then width and height cast to
     * short, so sizes above 32767 wrap (40000 becomes -25536). With fewer than 12 bytes remaining,
     * it throws BufferOverflowException.
     */
    public void writeTo(ByteBuffer buffer) {
        buffer.putInt(point.x);
        buffer.putInt(point.y);
        buffer.putShort((short) screenSize.getWidth());
        buffer.putShort((short) screenSize.getHeight());
    }

    public Point getPoint() {
        return point;
    }

    public Size2 getScreenSize() {
        return screenSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // The exact class comparison means a subclass instance is never equal to a ScreenPosition.
        if (o == null || ScreenPosition.class != o.getClass()) {
            return false;
        }

        ScreenPosition that = (ScreenPosition) o;
        return Objects.equals(point, that.point) &&
                Objects.equals(screenSize, that.screenSize);
    }

    @Override
    public int hashCode() {
        return Objects.hash(point, screenSize);
    }

    @Override
    public String toString() {
        return "Position{" +
                "point=" + point +
                ", screenSize=" + screenSize +
                '}';
    }

    /**
     * Builds a new Point and Size2 from the four ints.
     */
    public ScreenPosition(int x, int y, int width, int height) {
        this(new Point(x, y), new Size2(width, height));
    }
}
