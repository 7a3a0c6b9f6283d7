package app.channel;

/**
 * Hooks for a pager: show the details page, clear the pages, hide the details page, and access to
 * its fragments and count.
 */
public interface PagerCallback {
    void showDetails();

    void clearPages();

    androidx.fragment.app.Fragment[] getFragments();

    void hideDetails();

    int getCount();
}
