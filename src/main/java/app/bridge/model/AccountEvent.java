/*
 * Carries no data; its type alone marks the event that EventSubscriber listens for.
 */
package app.bridge.model;

public final class AccountEvent {
}
