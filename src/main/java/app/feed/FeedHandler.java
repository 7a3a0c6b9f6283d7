/*
 * Chooses a concrete feed parser from the document's root element and forwards SAX events to it.
 * The first `startElement` compares the lowercased root name against each supported format and, on
 * a match, creates a parser bound to the base URL parsed in the constructor. It then replays that
 * first event to the new parser. Later element, text, CDATA-start and end-of-document events are
 * passed to that parser if one was chosen, and are dropped otherwise.
 */
package app.feed;

import android.text.TextUtils;
import android.util.Log;

import androidx.activity.i_2;
import androidx.datastore.preferences.protobuf.h_2;

import app.analytics.AnalyticsLogger;
import app.util.AppConstants;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public final class FeedHandler extends DefaultHandler2 {
    /**
     * Stays null until a root element matches a supported format; each forwarding method checks
     * for null.
     */
    public OpmlParserBase delegate = null;
    public URL baseUrl = null;
    public boolean started = false;

    /**
     * An empty or null feed URL leaves `baseUrl` null. A malformed one is logged with its
     * exception and also leaves it null, and construction still succeeds.
     */
    public FeedHandler(String feedUrl) {
        if (!TextUtils.isEmpty(feedUrl)) {
            try {
                baseUrl = new URL(feedUrl);
            } catch (MalformedURLException mue) {
                String describe = AnalyticsLogger.describeException(mue);
                String key = i_2.t(describe, ":", feedUrl);
                String errorStr = i_2.i("RNDu8AWRCJKRHPn6bnGjY9yV", "WebResource", describe, key, "error:", key,
                        ":RNDu8AWRCJKRHPn6bnGjY9yV");
                HashMap map = AppConstants.REGISTRY;
                Log.e("z2.a", h_2.i("z2.a", errorStr, "error:").append(AppConstants.formatThrowable(mue)).toString());
            }
        }
    }

    @Override
    public final void characters(char[] ch, int start, int length) throws SAXException {
        if (delegate != null) {
            delegate.characters(ch, start, length);
        }
    }

    @Override
    public final void endDocument() throws SAXException {
        if (delegate != null) {
            delegate.endDocument();
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        if (delegate != null) {
            delegate.endElement(uri, localName, qName);
        }
    }

    @Override // org.xml.sax.ext.LexicalHandler
    public final void startCDATA() {
        DefaultHandler2 df = delegate;
        if (df != null) {
            try {
                // A `SAXException` from the delegate is logged together with the base URL and not
                // rethrown, so parsing continues.
                df.startCDATA();
            } catch (SAXException se) {
                String describe = AnalyticsLogger.describeException(se);
                String key = h_2.h(describe, ":").append(baseUrl).toString();
                AnalyticsLogger.logError("cYsBkTrEW7P3aHTjLzf353xT", "WebResource", describe, key);
                String error = i_2.h("error:", key, ":cYsBkTrEW7P3aHTjLzf353xT");
                HashMap map = AppConstants.REGISTRY;
                Log.e("z2.a", h_2.i("z2.a", error, "error:").append(AppConstants.formatThrowable(se)).toString());
            }
        }
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Only the first element of the document selects the parser; `started` keeps later
        // elements from selecting again.
        if (!started) {
            started = true;
            // Try each feed format in turn: 0 RSS, 1 RDF, 2 Atom, 3 OPML
            for (int feed = 0; feed < 4; ++feed) {
                URL baseFeed = baseUrl;
                if (2 == feed) {
                    String str = localName.toLowerCase(Locale.ENGLISH);
                    int feedType = AtomFeedParser.FEED_TYPE;
                    if (1 == ("feed".equalsIgnoreCase(str) ? 1 : 0)) {
                        AtomFeedParser afp = new AtomFeedParser(baseFeed);
                        delegate = afp;
                    } else {
                        continue;
                    }
                } else if (1 == feed) {
                    String str = localName.toLowerCase(Locale.ENGLISH);
                    int rdfIndex = RdfFeedParser.DEFAULT_INDEX;
                    if (1 == ("rdf".equals(str) ? 1 : 0)) {
                        RdfFeedParser rfp = new RdfFeedParser(baseFeed);
                        delegate = rfp;
                    } else {
                        continue;
                    }
                } else if (feed == 0) {
                    String str = localName.toLowerCase(Locale.ENGLISH);
                    int rssIndex = RssFeedParser.DEFAULT_INDEX;
                    if (1 == ("rss".equals(str) ? 1 : 0)) {
                        RssFeedParser rfp = new RssFeedParser(baseFeed);
                        delegate = rfp;
                    } else {
                        continue;
                    }
                } else if (3 == feed) {
                    String str = localName.toLowerCase(Locale.ENGLISH);
                    int opmlFlags = OpmlParser.NO_FLAGS;
                    if (1 == ("opml".equalsIgnoreCase(str) ? 1 : 0)) {
                        OpmlParser op = new OpmlParser(baseFeed);
                        delegate = op;
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
                // The chosen parser has not seen the root element yet, so the event is replayed to
                // it before returning.
                OpmlParserBase opmlParserBase = delegate;
                opmlParserBase.startElement(uri, localName, qName, attributes);
                return;
            }
            // No format matched, so `delegate` stays null and every later event is ignored.
            return;
        }
        if (delegate != null) {
            delegate.startElement(uri, localName, qName, attributes);
        }
    }
}
