/*
 * Holds a from Size2, a to Size2 and an int id; all three are final and set only by the
 * constructor.
 */
package app.message;

public final class Swipe {
    private final Size2 from;
    private final Size2 to;
    private final int id;

    public Swipe(Size2 from, Size2 to, int id) {
        this.from = from;
        this.to = to;
        this.id = id;
    }

    public Size2 getFrom() {
        return from;
    }

    public int getId() {
        return id;
    }

    public Size2 getTo() {
        return to;
    }
}
