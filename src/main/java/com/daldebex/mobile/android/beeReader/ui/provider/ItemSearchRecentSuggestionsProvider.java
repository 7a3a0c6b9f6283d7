/*
 * Saves recent search queries as suggestions, using the fully qualified class name as the
 * authority and the framework's query-only database mode.
 */
package com.daldebex.mobile.android.beeReader.ui.provider;

import android.content.SearchRecentSuggestionsProvider;

public class ItemSearchRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {
  public static final int NO_FLAGS = 0x0;

  public ItemSearchRecentSuggestionsProvider() {
    // The authority passed here must match the authority under which this provider is registered,
    // or saved queries will not be found.
    super.setupSuggestions(ItemSearchRecentSuggestionsProvider.class.getName(), DATABASE_MODE_QUERIES);
  }
}
