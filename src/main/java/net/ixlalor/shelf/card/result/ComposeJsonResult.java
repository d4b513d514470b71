/*
 * Result carrying a status code and, only when the two-argument constructor is used, a JSON
 * string; otherwise getJson returns null.
 */
package net.ixlalor.shelf.card.result;

public class ComposeJsonResult extends Result {
    private String json;

    public ComposeJsonResult(int code) {
        super(code);
    }

    public String getJson() {
        return json;
    }

    public ComposeJsonResult(int code, String json) {
        super(code);
        this.json = json;
    }
}
