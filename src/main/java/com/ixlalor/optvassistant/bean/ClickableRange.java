/*
 * Describes a span of text by start and end offsets, the text of that span, and an optional
 * ClickAction saying what to launch when it is tapped. ClickAction stores a package and activity
 * name as well as data, action and category, plus a startType. The two constants give values for
 * startType, but its setter does not check them, and a new ClickAction starts at 0, which equals
 * IMPLICIT. The clickable flag is transient, so Gson skips it by default.
 */
package com.ixlalor.optvassistant.bean;

public class ClickableRange {
    /**
     * Launch target for a range; every field is a plain value set through its setter with no
     * validation.
     */
    public static class ClickAction {
        public static final int EXPLICIT = 1;
        public static final int IMPLICIT = 0;

        private int startType;
        private String packageName;
        private String activityName;
        private String data;
        private String action;
        private String category;

        public String getAction() {
            return action;
        }

        public String getActivityName() {
            return activityName;
        }

        public String getCategory() {
            return category;
        }

        public String getData() {
            return data;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getStartType() {
            return startType;
        }

        public void setAction(final String action) {
            this.action = action;
        }

        public void setActivityName(final String activityName) {
            this.activityName = activityName;
        }

        public void setCategory(final String category) {
            this.category = category;
        }

        public void setData(final String data) {
            this.data = data;
        }

        public void setPackageName(final String packageName) {
            this.packageName = packageName;
        }

        public void setStartType(final int type) {
            this.startType = type;
        }

        @Override
        public String toString() {
            // String fields appear inside single quotes, so an unset field prints as 'null'.
            return "ClickAction{" +
                    "startType=" + startType +
                    ", packageName='" + packageName + '\'' +
                    ", activityName='" + activityName + '\'' +
                    ", data='" + data + '\'' +
                    ", action='" + action + '\'' +
                    ", category='" + category + '\'' +
                    '}';
        }
    }

    /**
     * Offsets are stored exactly as given, with no check against each other or against the text
     * length.
     */
    private int start;
    private int end;
    private String text;
    /**
     * Gson skips this field by default, so a range written to or read from JSON keeps false here
     * until setClickable is called.
     */
    private transient boolean clickable;

    private ClickAction action;

    /**
     * This short form leaves text and action null and clickable false.
     */
    public ClickableRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public ClickAction getAction() {
        return action;
    }

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }

    public String getText() {
        return text;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setAction(final ClickAction action) {
        this.action = action;
    }

    public void setClickable(final boolean clickable) {
        this.clickable = clickable;
    }

    public void setEnd(final int end) {
        this.end = end;
    }

    public void setStart(final int start) {
        this.start = start;
    }

    public void setText(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Prints under the label ClickableText and includes the transient clickable flag; action
        // is rendered through ClickAction.toString, or as null.
        return "ClickableText{" +
                "start=" + start +
                ", end=" + end +
                ", text='" + text + '\'' +
                ", action=" + action +
                ", clickable=" + clickable +
                '}';
    }

    /**
     * Full constructor that sets every field at once, including the transient flag.
     */
    public ClickableRange(final int start, final int end, final String text, final boolean clickable,
                     final ClickAction action) {
        this.start = start;
        this.end = end;
        this.text = text;
        this.clickable = clickable;
        this.action = action;
    }
}
