package app.channel3;

/**
 * Fields start as enabled true, errorCode -1, result and message null; no constructor changes
 * errorCode or message.
 */
public final class Outcome<T> {
    public boolean enabled = true;
    public int errorCode = -1;
    public T result;
    public String message = null;

    public final boolean isEnabled() { return enabled; }
    public final String getMessage() { return message; }

    public Outcome() {}

    public Outcome(T outcome, boolean enabledFlag) {
        enabled = enabledFlag;
        result = outcome;
    }

    public Outcome(boolean enabled) {
        this.enabled = enabled;
    }
}
