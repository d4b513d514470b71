package app.message;

import android.graphics.Point;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

// 管理多点触控的触点，最多10个
public class TouchTracker {
    /**
     * List order is the pointer index order handed to MotionEvent. It holds at most 10 entries.
     */
    private final List<TouchPointer> pointers = new ArrayList<>();

    // 移除 isPressed() 为 true 的触点
    private void removeReleased() {
        // Walks backwards so removing an entry does not shift the entries not yet visited.
        for (int i = pointers.size() - 1; i >= 0; --i) {
            TouchPointer toucher = pointers.get(i);
            if (toucher.isPressed()) {
                pointers.remove(i);
            }
        }
    }

    private int indexOfId(long id) {
        for (int i = 0; i < pointers.size(); ++i) {
            if (pointers.get(i).getId() == id) {
                return i;
            }
        }

        return -1;
    }

    private boolean isIdFree(int id) {
        for (int i = 0; i < pointers.size(); ++i) {
            if (pointers.get(i).getLocalId() == id) {
                return false;
            }
        }
        return true;
    }

    /*
     * Find a free local id to assign to a new pointer.
     */
    private int allocateLocalId() {
        // Picks the lowest free slot from 0 to 9, reusing slots freed by removeReleased.
        for (int i = 0; i < 10; ++i) {
            if (isIdFree(i)) {
                return i;
            }
        }
        return -1;
    }

    public TouchPointer getPointer(int index) {
        return pointers.get(index);
    }

    /*
     * Assign a local id to the client pointer with identifier <code>id</code> if no local id has already been assigned to this client
     * pointer, and return the index of the <code>Pointer</code> object associated to this client pointer.
     *
     * @param id the pointer's client identifier
     *
     * @return the index of the <code>Pointer</code> object associated to this client pointer, or -1 if no local identifier is available.
     */
    public int trackPointer(long id) {
        // A repeated id returns the existing index instead of adding a duplicate.
        int index = indexOfId(id);
        if (index != -1) {
            // already assigned
            return index;
        }

        // Because the limit of 10 matches the slot range, fewer than 10 pointers always leaves a
        // free slot.
        if (pointers.size() >= 10) {
            // no local id available
            return -1;
        }

        int localId = allocateLocalId();
        if (localId == -1) {
            // It should not happen
            throw new AssertionError("pointers.size() < maxFingers implies that a local id is available");
        }

        TouchPointer pointer = new TouchPointer(id, localId);
        pointers.add(pointer);
        // New pointers are always appended, so the index is size - 1.
        return pointers.size() - 1;
    }

    // 把触点填入MotionEvent的数组，返回触点数
    public int fillPointerArrays(MotionEvent.PointerProperties[] pointerProperties, MotionEvent.PointerCoords[] pointerCoords) {
        final int count = pointers.size();
        for (int i = 0; i < count; ++i) {
            TouchPointer pointer = pointers.get(i);
            MotionEvent.PointerProperties props = pointerProperties[i];
            props.id = pointer.getLocalId();

            Point point = pointer.getPoint();
            MotionEvent.PointerCoords coords = pointerCoords[i];
            coords.x = point.x;
            coords.y = point.y;

            coords.pressure = pointer.getPressure();
        }

        // 填完后移除已标记的点
        removeReleased();

        return count;
    }
}
