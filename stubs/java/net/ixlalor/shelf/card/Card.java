/*
 * Replacement (written from its callers) of the shelf card SDK's card: a title over a custom style,
 * built by Card.Builder; its actions say what the launcher starts when a view is tapped.
 */
package net.ixlalor.shelf.card;

import android.content.Intent;

public class Card {
    private final String title;
    private final CustomStyle style;

    private Card(Builder builder) {
        title = builder.title;
        style = builder.style;
    }

    public static class Action {
        public enum Operation {
            ACTIVITY, BROADCAST, SERVICE
        }

        private final Operation operation;
        private final Intent intent;

        private Action(Operation operation, Intent intent) {
            this.operation = operation;
            this.intent = intent;
        }

        /** Takes a copy: callers change the same intent's extras for each next action. */
        public static Action newActivity(Intent intent) {
            return new Action(Operation.ACTIVITY, new Intent(intent));
        }
    }

    public static class Builder {
        private final CustomStyle style;
        private String title;

        public Builder(CustomStyle style) {
            this.style = style;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Card build() {
            return new Card(this);
        }
    }
}
