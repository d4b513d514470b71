/*
 * Replacement (written from its callers) of the shelf card SDK's result of posting a card.
 */
package net.ixlalor.shelf.card.result;

public class PostCardResult extends Result {
    public PostCardResult(int code) {
        super(code);
    }
}
