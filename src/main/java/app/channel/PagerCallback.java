package app.channel;

/**
 * Hooks for a pager: attach, detach, reset, and access to its fragments and count.
 */
public interface PagerCallback {
    void attach();

    void detach();

    androidx.fragment.app.Fragment[] getFragments();

    void reset();

    int getCount();
}
