/*
 * Replacement (written from its callers) of the shelf card SDK's result: the code that the
 * launcher's provider answered (0 is success) and its message.
 */
package net.ixlalor.shelf.card.result;

public class Result {
    public static final int SUCCESS = 0;
    public static final int ERROR_SHELF_UNAVAILABLE = 1;
    public static final int ERROR_CHANNEL_NOT_REGISTERED = 2;
    public static final int ERROR_CARD_NOT_FOUND = 3;
    public static final int ERROR_INVALID_ARGUMENT = 4;

    private final int code;

    public Result(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public String getMessage() {
        switch (code) {
            case SUCCESS:
                return "success";
            case ERROR_SHELF_UNAVAILABLE:
                return "shelf unavailable";
            case ERROR_CHANNEL_NOT_REGISTERED:
                return "channel not registered";
            case ERROR_CARD_NOT_FOUND:
                return "card not found";
            case ERROR_INVALID_ARGUMENT:
                return "invalid argument";
            default:
                return "unknown error " + code;
        }
    }
}
