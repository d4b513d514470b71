/*
 * Result holding a status code, a total count, a current-page count and, optionally, cards keyed
 * by int id in a SparseArray.
 */
package net.ixlalor.shelf.card.result;

import android.util.SparseArray;

import net.ixlalor.shelf.card.Card;

public class GetCardResult extends Result {
    private long totalCount;
    private long currentPageCount;
    private SparseArray<Card> cards = null;

    public GetCardResult(int code, long totalCount, long currentPageCount) {
        super(code);
        this.totalCount = totalCount;
        this.currentPageCount = currentPageCount;
    }

    public GetCardResult(int code, long totalCount, long currentPageCount, SparseArray<Card> cardSparseArray) {
        super(code);
        this.totalCount = totalCount;
        this.currentPageCount = currentPageCount;
        this.cards = cardSparseArray;
    }

    /**
     * After the three-argument constructor, cards stays null and this call throws
     * NullPointerException; an id that is not present returns null.
     */
    public Card getCard(int id) {
        return cards.get(id);
    }

    public SparseArray<Card> getCards() {
        return cards;
    }

    public long getCurrentPageCount() {
        return currentPageCount;
    }

    public long getTotalCount() {
        return totalCount;
    }
}
