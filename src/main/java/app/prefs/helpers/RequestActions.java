package app.prefs.helpers;

/**
 * What SubscriptionActivity2 was started for, passed under its requestActionKey extra.
 */
public final class RequestActions {
    /** Opened to manage subscriptions (drawer button, menu). */
    public static final int DEFAULT_ACTION = 0;
    /** Opened by a shared text (ACTION_SEND); the search page gets the text. */
    public static final Integer SEND_ACTION = 1;
}
