/*
 * Pairs a full text string with the list of ClickableRange spans inside it; both start null and
 * the setters store the given references without copying.
 */
package com.ixlalor.optvassistant.bean;

import java.util.List;

public class ClickableText {
    private String text;
    private List<ClickableRange> clickableRange;

    public List<ClickableRange> getClickableRange() {
        return clickableRange;
    }

    public String getText() {
        return text;
    }

    public void setClickableRange(final List<ClickableRange> clickableRange) {
        this.clickableRange = clickableRange;
    }

    public void setText(final String text) {
        this.text = text;
    }

}
