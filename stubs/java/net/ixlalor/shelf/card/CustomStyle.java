/*
 * Replacement (written from its callers) of the shelf card SDK's custom style: the app's layout for
 * the card and, per view id in it, what the launcher sets on that view.
 */
package net.ixlalor.shelf.card;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomStyle {
    private int rootLayout;
    private final Map<Integer, ViewStyle> views = new LinkedHashMap<>();

    /** What is set on one view; null fields are left as the layout has them. */
    private static class ViewStyle {
        Integer image;
        Integer tint;
        String text;
        Integer textSize;
        Integer textColor;
        String textFont;
        Boolean ripple;
        Card.Action action;
        Integer visibility;
    }

    private ViewStyle view(int viewId) {
        return views.computeIfAbsent(viewId, id -> new ViewStyle());
    }

    public CustomStyle setRootLayout(int layoutId) {
        rootLayout = layoutId;
        return this;
    }

    public CustomStyle setImageTint(int viewId, int drawableId, int color) {
        view(viewId).image = drawableId;
        view(viewId).tint = color;
        return this;
    }

    public CustomStyle setTextView(int viewId, String text, int textSizePx) {
        view(viewId).text = text;
        view(viewId).textSize = textSizePx;
        return this;
    }

    public CustomStyle setTextColor(int viewId, int color) {
        view(viewId).textColor = color;
        return this;
    }

    public CustomStyle setTextFont(int viewId, String fontFamily) {
        view(viewId).textFont = fontFamily;
        return this;
    }

    public CustomStyle toggleRippleEffect(int viewId, boolean ripple) {
        view(viewId).ripple = ripple;
        return this;
    }

    public CustomStyle setAction(int viewId, Card.Action action) {
        view(viewId).action = action;
        return this;
    }

    public CustomStyle setVisibility(int viewId, int visibility) {
        view(viewId).visibility = visibility;
        return this;
    }
}
