package app.message;

// 显示屏的尺寸和旋转
public final class DisplayInfo {
    private final Size2 size;
    private final int rotation;

    public DisplayInfo(Size2 size, int rotation) {
        this.size = size;
        this.rotation = rotation;
    }

    public Size2 getSize() {
        return size;
    }

    public int getRotation() {
        return rotation;
    }
}
