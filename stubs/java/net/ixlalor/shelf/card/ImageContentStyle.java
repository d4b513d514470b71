/*
 * Replacement (written from its callers) of the shelf card SDK's image content style: only its
 * image sizes, which the SDK's ImageStyleAdapter stores.
 */
package net.ixlalor.shelf.card;

public class ImageContentStyle {
    public enum ImageStyle {
        HUGE, MEDIUM, SMALL
    }
}
