/*
 * The shared state of a feed item: URLs, summary, dates, layout type and a two-level extras map
 * keyed by group and name, which subclasses load in getExtras. keyHash and joinUrl derive an
 * identity from primaryUrl and secondaryUrl, getImageUrl picks a picture from the stored image
 * URL, the extras or the HTML body, and reset puts every field back to its default so a pooled
 * object can be reused. ItemLayoutKinds maps extras names to layout kinds.
 */
package app.channel3;

import android.text.TextUtils;
import android.util.Log;

import app.analytics.AnalyticsLogger;
import app.util.AppConstants;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public abstract class BaseItem implements Serializable {
    public BaseItem() {
        super();
    }

    public final Long getId() {
        return id;
    }

    public int keyHash() {
        // Two items with the same joined URL get the same hash; joinUrl decides how the pair is
        // combined.
        return joinUrl(primaryUrl, secondaryUrl).hashCode();
    }

    public static String joinUrl(String st, String st2) {
        // For a primary URL containing news.google.com the secondary URL alone is the key;
        // otherwise a non-empty secondary that differs is appended, so ("a/", "b") gives "a/b"
        // while ("x", "x") or ("x", "") gives "x".
        if (true == st.contains("news.google.com")) {
            return st2;
        } else if (true != TextUtils.isEmpty(st2) && (st.length() != st2.length() || !st.equals(st2))) {
            st += st2;
        }
        return st;
    }

    public abstract Map<Integer, Map<Long, Object>> getExtras();

    public final String getExtraString(Integer key, Long innerKey) {
        Map<Long, Object> subExtras = getExtras().get(key);
        return subExtras == null ? null : (String) subExtras.get(innerKey);
    }

    public final String getImageUrl(String lineBreak) {
        String cachedImageUrl = imageUrl;

        // Extras and HTML are searched only when imageUrl is not a blank URL and either sourceUrl
        // is not valid or imageUrl is empty; in every other case imageUrl is returned unchanged.
        if ((true != AppConstants.isValidUrl(sourceUrl) || TextUtils.isEmpty(cachedImageUrl))
                && true != AppConstants.isBlankUrl(cachedImageUrl)) {
            Map<Long, Object> subExtras = getExtras().get(1);
            if (subExtras != null) {
                // Name 785 in group 1 wins outright when it is non-empty.
                cachedImageUrl = (String) subExtras.get(785L);
                if (false == TextUtils.isEmpty(cachedImageUrl)) {
                    return cachedImageUrl;
                }
                cachedImageUrl = (String) subExtras.get(20L);
                if (false == TextUtils.isEmpty(cachedImageUrl)) {
                    String fValue = (String) subExtras.get(21L);
                    // Names 20 and 16 are each checked with the next name as a companion: with an
                    // empty companion the candidate is accepted only if it is a blank URL,
                    // otherwise only if the companion is a valid URL.
                    if (true == (true == TextUtils.isEmpty(fValue) ? AppConstants.isBlankUrl(cachedImageUrl) : AppConstants.isValidUrl(fValue))) {
                        return cachedImageUrl;
                    }
                }
                cachedImageUrl = (String) subExtras.get(16L);
                if (false == TextUtils.isEmpty(cachedImageUrl)) {
                    String fValue2 = (String) subExtras.get(17L);
                    if (true == (true == TextUtils.isEmpty(fValue2) ? AppConstants.isBlankUrl(cachedImageUrl) : AppConstants.isValidUrl(fValue2))) {
                        return cachedImageUrl;
                    }
                }
            } else {
                AnalyticsLogger.logDebug("vxFkJas8HaEmVuPNdgfMsArL", "App", "BaseItemObj", "subExtras:null");
            }
            // Falls back to the first image found in the HTML content.
            String str = fallbackUrl;
            // fallbackUrl is scanned first, and bodyUrl only when it is empty.
            if (true == TextUtils.isEmpty(str)) {
                str = bodyUrl;
            }
            if (false == TextUtils.isEmpty(str)) {
                Document doc = null;
                try {
                    // lineBreak is passed to Jsoup as the base URI, which abs:src uses to resolve
                    // relative image paths; without it a relative src resolves to an empty string.
                    if (true == TextUtils.isEmpty(lineBreak)) {
                        doc = Jsoup.parse(str);
                    } else {
                        doc = Jsoup.parse(str, lineBreak);
                    }
                } catch (IllegalArgumentException e) {
                    String errMsg = "MsrXTfZjJp5JgcaZNeCQLHue";
                    String errSuffix = ":MsrXTfZjJp5JgcaZNeCQLHue";
                    if (true == TextUtils.isEmpty(lineBreak)) {
                        errMsg = "nt3AwVJmGmV6crDRrhBZELBj";
                        errSuffix = ":nt3AwVJmGmV6crDRrhBZELBj";
                    }
                    String err = AnalyticsLogger.describeException(e);
                    String detail = androidx.activity.i_2.t(err, ":", lineBreak);
                    String msg = androidx.activity.i_2.i(errMsg, "Sync", err, detail, "error:", detail, errSuffix);
                    Log.e("x2.d",
                            androidx.datastore.preferences.protobuf.h_2.i("x2.d", msg, "error:")
                                    .append(AppConstants.getStackTraceString(e)).toString());
                    doc = null;
                }
                if (doc != null) {
                    Elements elements = doc.select("img[src]");
                    if (elements.size() > 0) {
                        Element element = elements.get(0);
                        if (element != null) {
                            return element.attr("abs:src");
                        }
                        AnalyticsLogger.logDebug("2cBbXXcLLGpZ44aWyy9jMvq4", "App",
                                "BaseItemObj", "elements.get(0):empty");
                    }
                }
            }
            // Nothing usable was found, so the result is empty rather than the original imageUrl.
            cachedImageUrl = "";
        }
        return cachedImageUrl;
    }

    public final void putExtra(Integer key, Long innerKey, Object newVal2) {
        if (key != null && innerKey != null) {
            // A null group or name is ignored; the group's inner map is created on first use and
            // stored in the map getExtras returns.
            Map<Long, Object> subExtras = getExtras().get(key);
            if (subExtras == null) {
                subExtras = new HashMap<>();
                getExtras().put(key, subExtras);
            }
            subExtras.put(innerKey, newVal2);
        }
    }

    /**
     * Sets extrasPending so the next getExtras reloads, and puts layoutType back to 4; reset2 and
     * reset4 chain to this.
     */
    public final synchronized void reset() {
        id = null;
        label = "";
        primaryUrl = "";
        secondaryUrl = "";
        summary = "";
        author = "";
        imageUrl = "";
        sourceUrl = "";
        date = null;
        bodyUrl = "";
        fallbackUrl = "";
        layoutType = 4;
        updatedDate = null;
        extrasPending = true;
        extras = null;
        summaryHash = 0;
    }

    public void setLayout(int layout) {
        layoutType = layout;
    }

    public final void setPrimaryUrl(String url) {
        primaryUrl = true == TextUtils.isEmpty(url) ? "" : url;
    }

    public final void setSecondaryUrl(String url) {
        secondaryUrl = true == TextUtils.isEmpty(url) ? "" : url;
    }

    @Override
    public String toString() {
        // Summaries over 42 characters are cut to their first 42 plus "...", so a 50-character
        // summary prints as 45 characters.
        if (summary.length() > 42) {
            return summary.substring(0, 42) + "...";
        }
        return summary;
    }

    public static class ItemLayoutKinds {
        /**
         * For ItemKind 1, names 16 to 528 use their offset within a block of 16: (37 - 16) % 16 =
         * 5 gives 7, 38 has offset 6 and gives 3, while offsets 8 to 15, for example 24, fall
         * through to 0. Names outside the listed ones throw, ItemKind 256 always gives 3, and
         * other kinds give 0.
         */
        public static int layoutFor(int ItemKind, long extrasName) {
            if (1 == ItemKind) {
                if (529L == extrasName) {
                    return 3;
                } else if (785L == extrasName) {
                    return 7;
                } else if (1L == extrasName || 2L == extrasName) {
                    return 3;
                } else if (16L <= extrasName && extrasName <= 528L) {
                    int z = (int) (extrasName - 16L) % 16;
                    if (0 == z || 1 == z) {
                        return 7;
                    } else if (2 == z || 3 == z) {
                        return 3;
                    } else if (4 == z || 5 == z) {
                        return 7;
                    } else if (6 == z || 7 == z) {
                        return 3;
                    }
                } else {
                    String msg = "unknown extrasName (" + extrasName + ")";
                    AnalyticsLogger.logError("T7mD4VXJvaKCgsGhgzA64tdV", "UnsupportedOperation", "ChannelItemObj", msg);
                    throw new UnsupportedOperationException(msg + " at T7mD4VXJvaKCgsGhgzA64tdV");
                }
            } else if (256 == ItemKind) {
                return 3;
            }
            return 0;
        }

        public static final class ItemIdGroups {
            /**
             * Array idsOffsetN holds 16 × k + N for k = 1 to 10, so every entry has offset N in
             * layoutFor; offsets 0, 1, 4 and 5 map to 7, and offsets 2, 3, 6 and 7 to 3.
             */
            public static final long[] idsOffset0 = {16L, 32L, 48L, 64L, 80L, 96L, 112L, 128L, 144L, 160L};
            public static final long[] idsOffset1 = {17L, 33L, 49L, 65L, 81L, 97L, 113L, 129L, 145L, 161L};
            public static final long[] idsOffset2 = {18L, 34L, 50L, 66L, 82L, 98L, 114L, 130L, 146L, 162L};
            public static final long[] idsOffset3 = {19L, 35L, 51L, 67L, 83L, 99L, 115L, 131L, 147L, 163L};
            public static final long[] idsOffset4 = {20L, 36L, 52L, 68L, 84L, 100L, 116L, 132L, 148L, 164L};
            public static final long[] idsOffset5 = {21L, 37L, 53L, 69L, 85L, 101L, 117L, 133L, 149L, 165L};
            public static final long[] idsOffset6 = {22L, 38L, 54L, 70L, 86L, 102L, 118L, 134L, 150L, 166L};
            public static final long[] idsOffset7 = {23L, 39L, 55L, 71L, 87L, 103L, 119L, 135L, 151L, 167L};
        }
    }

    public Long id;
    public String label = "";
    public String primaryUrl = "";
    public String secondaryUrl = "";
    public String summary = "";
    public String bodyUrl = "";
    public String fallbackUrl = "";
    public String author = "";
    public String imageUrl = "";
    public String sourceUrl = "";
    public Date date = null;
    public int layoutType = 4;
    public Date updatedDate = null;

    public Map<Integer, Map<Long, Object>> extras = null;

    /**
     * Set by ChannelItem.setRawValue to the hash of summary, 0 when empty, and copied into
     * ArchiveItem.level.
     */
    public int summaryHash = 0;

    /**
     * true means that extras will be initialized from db
     * false means that extras has been initialized
     */
    public boolean extrasPending = true;
}
