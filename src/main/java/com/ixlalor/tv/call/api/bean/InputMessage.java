/*
 * Describes one text-input change as a text, an add flag and a start index. All three are set
 * together by the only constructor and can be changed afterwards through setters, with no check on
 * the index.
 */
package com.ixlalor.tv.call.api.bean;

public class InputMessage {
    private String  text;
    private boolean add;
    private int     start;

    public InputMessage(String text, boolean add, int start) {
        this.text = text;
        this.add = add;
        this.start = start;
    }

    public int getStart() {
        return start;
    }

    public String getText() {
        return text;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setText(String text) {
        this.text = text;
    }
}
