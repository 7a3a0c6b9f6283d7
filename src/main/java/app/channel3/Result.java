package app.channel3;

/**
 * Fields start as enabled true, errorCode -1, value and message null; no constructor changes
 * errorCode or message.
 */
public final class Result<T> {
    public boolean enabled = true;
    public int errorCode = -1;
    public T value;
    public String message = null;

    public final boolean isEnabled() { return enabled; }
    public final String getMessage() { return message; }

    public Result() {}

    public Result(T outcome, boolean enabledFlag) {
        enabled = enabledFlag;
        value = outcome;
    }

    public Result(boolean enabled) {
        this.enabled = enabled;
    }
}
