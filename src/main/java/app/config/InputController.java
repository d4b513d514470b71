/*
 * Connects mirror input to the local device. It keeps a Swipe that pairs the display's real size
 * and rotation with the stream's video size, and mapPoint uses it to turn remote positions into
 * display coordinates. The remaining methods are thin wrappers over Platform and DisplayControl
 * for event injection, clipboard, display power and interactivity. The constructor takes a
 * snapshot at once. updateDisplayInfo must be called again whenever the display or the stream size
 * changes, because mapPoint reads only the stored Swipe.
 */
package app.config;

import android.graphics.Point;
import android.os.IBinder;
import android.view.InputEvent;

import app.media.buffer.Logger2;
import app.message.DisplayInfo;
import app.message.ScreenPosition;
import app.message.Size2;
import app.message.StreamOptions;
import app.message.Swipe;
import app.system.DisplayControl;
import app.system.Platform;

public final class InputController {
    private final Platform platform = new Platform();
    private Swipe currentInfo;


    private StreamOptions screenInfo;

    public InputController(StreamOptions screenInfo) {
        this.screenInfo = screenInfo;
        updateDisplayInfo();
    }

    /**
     * Synchronized on this object, as are getCurrentInfo and getScreenInfo. In the new Swipe, from
     * is the display content size and to is the requested video size.
     */
    public synchronized Swipe updateDisplayInfo() {
        DisplayInfo displayInfo = platform.getDisplayRegistry().getDisplayInfo();
        Size2 contentSize = displayInfo.getSize();
        Size2 videoSize = new Size2(screenInfo.getWidth(), screenInfo.getHeight());
        currentInfo = new Swipe(contentSize, videoSize, displayInfo.getRotation());
        return currentInfo;
    }

    public String getClipboardText() {
        CharSequence text = platform.getClipboard().getText();
        // The clipboard may hold no text, and then null is passed through.
        return text == null ? null : text.toString();
    }

    public synchronized StreamOptions getScreenInfo() {
        return screenInfo;
    }


    /**
     * Returns null when the position was sampled at a size other than the current video size, so
     * stale events are dropped. In Device mirror level the point is scaled by display size over
     * video size; for example, video 540x1170 and display 1080x2340 turn (100, 200) into (200,
     * 400). When the Swipe id is odd, the divisors swap: video height is used for x and video
     * width for y. Other levels return the point unchanged.
     */
    public Point mapPoint(ScreenPosition screenPosition) {
        Swipe mInfo = getCurrentInfo();
        Size2 newRevertSize = mInfo.getTo();
        if (!newRevertSize.equals(screenPosition.getScreenSize())) {
            return null;
        }
        Size2 oldRevertedSize = mInfo.getFrom();
        Point point = screenPosition.getPoint();
        int x = point.x;
        int y = point.y;
        if (getScreenInfo().getMirrorLevel() == StreamOptions.MirrorLevel.Device) {
            x = point.x * oldRevertedSize.getWidth() / newRevertSize.getWidth();
            y = point.y * oldRevertedSize.getHeight() / newRevertSize.getHeight();
            if (mInfo.getId() % 2 == 1) {
                x = point.x * oldRevertedSize.getWidth() / newRevertSize.getHeight();
                y = point.y * oldRevertedSize.getHeight() / newRevertSize.getWidth();
            }
            point = new Point(x, y);
        }
        return point;
    }

    public synchronized Swipe getCurrentInfo() {
        return currentInfo;
    }

    public boolean injectEvent(InputEvent event, int displayId) {
        return platform.getInjector().inject(event, displayId);
    }

    public boolean isInteractive() {
        return platform.getPower().isInteractive();
    }

    public boolean setClipboard(String text) {
        boolean ok = platform.getClipboard().setText(text);
        if (ok) {
            Logger2.logInfo("ars", "Device clipboard set");
        }
        return ok;
    }

    public boolean setDisplayPower(int mode) {
        IBinder d = DisplayControl.getBuiltInDisplay();
        // Returns false without calling setPowerMode when no built-in display token is available.
        if (d == null) {
            Logger2.logError("ars", "Could not get built-in display");
            return false;
        }
        return DisplayControl.setPowerMode(d, mode);
    }


}
