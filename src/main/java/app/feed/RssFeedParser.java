/*
 * Turns an RSS 2.0 document into one channel object added to outlines, with item objects attached
 * to it, as SAX events arrive. Element names are taken from qName and lowercased, so prefixed tags
 * such as media:content and itunes:summary are matched with their prefix. Nesting is tracked by a
 * dotted path and a depth, and each element's attributes are kept under a per-depth key.
 * endElement stores trimmed text in channel or item fields chosen by depth and path. media:content
 * and media:thumbnail attributes go to addMediaContent and addMediaThumbnail, which write them as
 * numbered extras on the current item. Their per-item counters are reset when each item starts.
 */
package app.feed;

import android.text.TextUtils;
import android.util.Log;

import androidx.activity.i_2;
import androidx.datastore.preferences.protobuf.h_2;

import app.analytics.AnalyticsLogger;
import app.channel3.BaseItem;
import app.channel3.ChannelItem;
import pool.ChannelItemPool;
import pool.LabelChannelPool;
import app.util.AppConstants;

import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Jsoup;
import org.xml.sax.Attributes;

/**
 * The state fields used here other than the two media counters are inherited; this class does not
 * declare them.
 */
public final class RssFeedParser extends OpmlParserBase {
    // RSS feed
    public static final int DEFAULT_INDEX = 0;

    /**
     * How many media:content entries the current item has stored; reset when an item starts,
     * capped at 10, and mirrored in the item's extra under key 1L.
     */
    public int mediaContentCount = 0;
    /**
     * The same count for media:thumbnail entries, mirrored under key 2L.
     */
    public int mediaThumbnailCount = 0;

    static {
        // touches the shared cache of AppConstants when the class is loaded
        HashMap cache = AppConstants.cache;
    }

    /**
     * pubDate starts at the construction time and may be replaced by the channel's own date; items
     * that end without a date receive it.
     */
    public RssFeedParser(final URL baseUrl) {
        this.baseUrl = baseUrl;
        pubDate = Calendar.getInstance().getTime();
    }

    // event handlers

    // content between tag
    @Override
    public final void characters(char[] ch, int start, int length) {
	    // Text can arrive in several chunks, so it is appended; startElement clears the buffer, so
	    // it holds only text after the latest opening tag.
	    int end = start + length;
	    for (int i = start; i < end; ++i) {
	        textBuffer.append(ch[i]);
	    }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        String content;

        // identify context
        if (true != TextUtils.isEmpty(currentName)) {
            // end of a tag holding text
            content = trimWhitespace(textBuffer);
        } else {
            // end of a tag holding subtags: step back to the parent tag
            final int indexForNarrowPath = path.lastIndexOf(".");
            // Popping ".rss.channel.item" (dot at index 12) restores the name "item", the path
            // ".rss.channel" and that element's attributes, and moves depth from 3 to 2; the root
            // path ".rss" has its dot at 0 and is not popped.
            if (indexForNarrowPath > 0) {
                attributes = depthAttributes.get(depth);
                currentName = path.substring(indexForNarrowPath + 1);
                path = path.substring(0, indexForNarrowPath);
                depth--;
            }
            // A media:content or media:thumbnail that had child elements closes through this
            // branch rather than the text branch, so it is also handled here to record its
            // attributes.
            if (3 == depth && true == ".rss.channel.item".equals(path)) {
                if (true == "media:content".equals(currentName)) {
                    addMediaContent(currentFolder, attributes);
                } else if (true == "media:thumbnail".equals(currentName)) {
                    addMediaThumbnail(currentFolder, attributes);
                }
            } else if (2 == depth && true == ".rss.channel".equals(path) && true == "item".equals(currentName)) {
                // An item that closes without a date gets pubDate, which is the channel date if
                // one was read, otherwise the construction time.
                if (null == currentFolder.date) {
                    currentFolder.date = pubDate;
                }
            }
            // currentName에 할당된 내용을 삭제한다.
            currentName = "";
            // Returning skips the field switch, since a container element has no text of its own.
            return;
        } 

        switch (depth) {
        case 1:
        	break;
    	case 2:
	        if (true == ".rss.channel".equals(path)) {
	            if (true == "title".equals(currentName)) {
	                // CDATA text keeps line breaks as <br/>, other text is HTML-unescaped and
	                // loses CR and LF; "a\r\nb" gives "a<br/>b" or "ab".
	                content = true == inCdata ? content.replaceAll("\r\n|\r|\n", "<br/>") : AppConstants.unescapeHtml(content).replaceAll("\r|\n", "");
	                currentOutline.itemTitle = content;
	            } else if (true == "description".equals(currentName)) {
	                content = true == inCdata ? content.replaceAll("\r\n|\r|\n", "<br/>") : AppConstants.unescapeHtml(content).replaceAll("\r|\n", "");
	                currentOutline.name = content;
	            } else if (true == "link".equals(currentName)) {
	                if (true != TextUtils.isEmpty(content)) {
	                    currentOutline.description = AppConstants.resolveUrl(baseUrl, content);
	                }
	            } else if (true == "language".equals(currentName)) {
	                currentOutline.author = content;
	            } else if (true == "lastbuilddate".equals(currentName)) {
	                // The constructor sets pubDate, so this null check passes only after pubDate
	                // has become null; createdAt is set regardless.
	                if (null == pubDate) {
	                    pubDate = parseDate(content);
	                }
	                currentOutline.createdAt = parseDate(content);
	            } else if (true == "pubdate".equals(currentName) || true == currentName.contains(":date") && null == pubDate) {
	                pubDate = parseDate(content);
	            }
        	}
        	break;
    	case 3:
        	if (true == ".rss.channel.image".equals(path)) {
	            if (true == "height".equals(currentName)) {
	                // Non-numeric dimensions are ignored and the field keeps its previous value.
	                if (true != TextUtils.isEmpty(content)) {
	                    try {
	                        currentOutline.height = Integer.parseInt(content);
	                    } catch (NumberFormatException e) {
	                    }
	                }
	            } else if (true == "link".equals(currentName)) {
	                // A missing or empty value is stored as it is; only a non-empty one is
	                // resolved against baseUrl.
	                currentOutline.tag = true == TextUtils.isEmpty(content) ? content : AppConstants.resolveUrl(baseUrl, content);
	            } else if (true == "title".equals(currentName)) {
	                currentOutline.label = content;
	            } else if (true == "url".equals(currentName)) {
	                currentOutline.url = true == TextUtils.isEmpty(content) ? content : AppConstants.resolveUrl(baseUrl, content);
	            } else if (true == "width".equals(currentName)) {
	                if (true != TextUtils.isEmpty(content)) {
	                    try {
	                        currentOutline.width = Integer.parseInt(content);
	                    } catch (NumberFormatException e) {
	                    }
	                }
	            }
            } else if (true == ".rss.channel.item".equals(path)) {
	            if (true == "title".equals(currentName)) {
	                currentFolder.setRawValue(true == inCdata ? content.replaceAll("\r\n|\r|\n", "<br/>") : AppConstants.unescapeHtml(content).replaceAll("\r|\n", ""));
	            } else if (true == "description".equals(currentName)) {
	                // description fills bodyUrl only when it is still empty, so an earlier
	                // itunes:subtitle wins; the ` size="-1"` attribute text is removed from the
	                // result.
	                if (true == TextUtils.isEmpty(currentFolder.bodyUrl)) {
	                    currentFolder.bodyUrl = (true == inCdata ? content.replaceAll("\r\n|\r|\n", "<br/>") : AppConstants.unescapeHtml(content).replaceAll("\r|\n", "")).replaceAll(" size=\"-1\"", "");
	                }
	            } else if (true == "content:encoded".equals(currentName)) {
	                // content:encoded fills fallbackUrl only if it is empty and the text is
	                // non-empty and does not start with "http".
	                if (true == TextUtils.isEmpty(currentFolder.fallbackUrl)) {
	                    if (true != TextUtils.isEmpty(content) && true != content.startsWith("http")) {
	                        currentFolder.fallbackUrl = content;
	                    }
	                }
	            } else if (true == "itunes:subtitle".equals(currentName)) {
	                // itunes:subtitle always overwrites bodyUrl, whichever order it comes in.
	                currentFolder.bodyUrl = (true == inCdata ? content.replaceAll("\r\n|\r|\n", "<br/>") : AppConstants.unescapeHtml(content).replaceAll("\r|\n", ""));
	            } else if (true == "itunes:summary".equals(currentName)) {
	                // itunes:summary always overwrites fallbackUrl and, unlike other fields, turns
	                // line breaks into <br/> in both the CDATA and the plain case.
	                currentFolder.fallbackUrl = (true == inCdata ? content.replaceAll("\r\n|\r|\n", "<br/>") : AppConstants.unescapeHtml(content).replaceAll("\r\n|\r|\n", "<br/>"));
	            } else if (true == "category".equals(currentName)) {
	                currentFolder.author = content;
	            } else if (true == "enclosure".equals(currentName)) {
	                // An enclosure has no text, so its url and type are read from the attribute
	                // map saved when the element started.
	                final String imageUrl = attributes.get("url");
	                currentFolder.imageUrl = true == TextUtils.isEmpty(imageUrl) ? imageUrl : AppConstants.resolveUrl(baseUrl, imageUrl);
	                currentFolder.sourceUrl = attributes.get("type");
	            } else if (true == "guid".equals(currentName)) {
	                if (true != TextUtils.isEmpty(content)) {
	                    if (true == "http".regionMatches(true, 0, content, 0, 4)) {
	                        currentFolder.setSecondaryUrl(content);
	                        if (true == TextUtils.isEmpty(currentFolder.primaryUrl)) {
	                            // The guid becomes the primary URL only if no link was stored yet;
	                            // a link element that comes later still overwrites it.
	                            currentFolder.setPrimaryUrl(content);
	                        }
	                    } else if (true == baseUrl.getHost().contains("news.google.com")) {
	                        // A guid that is not a URL is kept only for feeds whose host contains
	                        // news.google.com.
	                        currentFolder.setSecondaryUrl(content);
	                    }
	                }
	            } else if (true == "link".equals(currentName)) {
	                currentFolder.setPrimaryUrl(true == TextUtils.isEmpty(content) ? content : AppConstants.resolveUrl(baseUrl, content));
	            } else if (true == "pubdate".equals(currentName)) {
	                // A date wrapped in angle brackets is parsed as HTML and replaced by its body
	                // text; if Jsoup throws IllegalArgumentException, the error is logged and the
	                // raw text goes to parseDate.
	                if (true == content.startsWith("<") && true == content.endsWith(">") ) {
	                    try {
	                        content = Jsoup.parse(content).body().text();
	                    } catch (IllegalArgumentException e) {
	                        final String reason = AnalyticsLogger.describeException(e);
	                        final String message = i_2.n("parse content (", content, ") failed:").append(baseUrl).toString();
	                        AnalyticsLogger.logError("n6LYqQucueuEA4ATmZXwLGbS", "Sync", reason, message);
	                        final String logMessage = i_2.h("error:", message, ":n6LYqQucueuEA4ATmZXwLGbS");
	                        HashMap cache = AppConstants.cache;
	                        Log.e("f", h_2.i("f", logMessage, "error:").append(AppConstants.stackTraceOf(e)).toString());
	                    }
	                }
	                // pubdate always overwrites the item date, while a name containing ":date"
	                // fills it only when it is empty.
	                currentFolder.date = parseDate(content);
	            } else if (true == currentName.contains(":date")) {
	                if (null == currentFolder.date) {
	                    currentFolder.date = parseDate(content);
	                }
	            } else if (true == "atom:link".equals(currentName)) {
	                // Only an atom:link with rel="enclosure" is used, taking its href and type as
	                // the item's image URL and source type.
	                if (true == "enclosure".equals(attributes.get("rel"))) {
	                    final String imageUrl = attributes.get("href");
	                    currentFolder.imageUrl = true == TextUtils.isEmpty(imageUrl) ? imageUrl : AppConstants.resolveUrl(baseUrl, imageUrl);
	                    currentFolder.sourceUrl = attributes.get("type");
	                }
	            } else if (true == "media:content".equals(currentName)) {
	                addMediaContent(currentFolder, attributes);
	            } else if (true == "media:thumbnail".equals(currentName)) {
	                addMediaThumbnail(currentFolder, attributes);
	            }
        	}
        	break;
    	case 4:
	        // media:content or media:thumbnail inside a media:group sits one level deeper and gets
	        // the same handling as at item level.
	        if (true == ".rss.channel.item.media:group".equals(path)) {
	            if (true == "media:content".equals(currentName)) {
	                addMediaContent(currentFolder, attributes);
	            } else if (true == "media:thumbnail".equals(currentName)) {
	                addMediaThumbnail(currentFolder, attributes);
	            }
        	}
        	break;
        }

        
        // initialize for next tag
        currentName = "";
    }

	// stores up to 10 media:content entries of an item as extras
	public final void addMediaContent(ChannelItem folder, Map<String, String> attributes) {
        // Entries past the tenth are dropped, so the index into the id arrays stays within 0..9;
        // the third entry, for example, writes at index 2 and then stores the count 3 under key
        // 1L.
        if (10 > mediaContentCount) {
        	String urlString = attributes.get("url");
        	if (false == TextUtils.isEmpty(urlString)) {
    	        // Each attribute goes to group 1 under the id at this entry's index in its own
    	        // array, and a relative url is resolved against baseUrl.
    	        folder.putExtra(1, BaseItem.ItemLayoutKinds.ItemIdGroups.idsOffset0[mediaContentCount], AppConstants.resolveUrl(baseUrl, urlString));
        	}
        	String medium = attributes.get("medium");
        	if (false == TextUtils.isEmpty(medium)) {
        	    folder.putExtra(1, BaseItem.ItemLayoutKinds.ItemIdGroups.idsOffset1[mediaContentCount], medium);
        	}
        	String typeMedia = attributes.get("type");
        	if (false == TextUtils.isEmpty(typeMedia)) {
		        String[] terms = typeMedia.split(":");
		        // A type with exactly one colon keeps only the trimmed text after it: "a: b"
		        // becomes "b"; other values are stored unchanged.
		        if (2 == terms.length) {
		        	typeMedia = terms[1].trim();
		        }
		        folder.putExtra(1, BaseItem.ItemLayoutKinds.ItemIdGroups.idsOffset1[mediaContentCount], typeMedia);
			}
        	String widthString = attributes.get("width");
        	if (false == TextUtils.isEmpty(widthString)) {
	        	try {
	        		// Width and height are stored as integers; a non-numeric value is skipped and
	        		// the rest of the entry is still stored.
	        		folder.putExtra(1, BaseItem.ItemLayoutKinds.ItemIdGroups.idsOffset2[mediaContentCount], Integer.parseInt(widthString));
	        	} catch (NumberFormatException e) {
	        	}
        	}
        	String heightString = attributes.get("height");
        	if (false == TextUtils.isEmpty(heightString)) {
	        	try {
	        		folder.putExtra(1, BaseItem.ItemLayoutKinds.ItemIdGroups.idsOffset3[mediaContentCount], Integer.parseInt(heightString));
	        	} catch (NumberFormatException e) {
	        	}
        	}
        	// The counter moves on even if no attribute was stored, so an empty entry still uses
        	// up one of the ten slots.
        	++mediaContentCount;
        	folder.putExtra(1, 1L, mediaContentCount);
        }
	}

	// stores up to 10 media:thumbnail entries of an item as extras
	public final void addMediaThumbnail(ChannelItem folder, Map<String, String> attributes) {
        // Thumbnails use their own counter and the id arrays 4 to 7, so they never share slots
        // with media:content entries.
        if (10 > mediaThumbnailCount) {
        	String urlString = attributes.get("url");
        	if (false == TextUtils.isEmpty(urlString)) {
        	    folder.putExtra(1, BaseItem.ItemLayoutKinds.ItemIdGroups.idsOffset4[mediaThumbnailCount], AppConstants.resolveUrl(baseUrl, urlString));
        	}
        	String typeString = attributes.get("type");
        	if (false == TextUtils.isEmpty(typeString)) {
        	    folder.putExtra(1, BaseItem.ItemLayoutKinds.ItemIdGroups.idsOffset5[mediaThumbnailCount], typeString);
        	}
        	String widthString = attributes.get("width");
        	if (false == TextUtils.isEmpty(widthString)) {
	        	try {
	        		folder.putExtra(1, BaseItem.ItemLayoutKinds.ItemIdGroups.idsOffset6[mediaThumbnailCount], Integer.parseInt(widthString));
	        	} catch (NumberFormatException e) {
	        	}
        	}
        	String heightString = attributes.get("height");
        	if (false == TextUtils.isEmpty(heightString)) {
	        	try {
	        		folder.putExtra(1, BaseItem.ItemLayoutKinds.ItemIdGroups.idsOffset7[mediaThumbnailCount], Integer.parseInt(heightString));
	        	} catch (NumberFormatException e) {
	        	}
        	}
        	++mediaThumbnailCount;
        	// The running thumbnail count is kept on the item under key 2L.
        	folder.putExtra(1, 2L, mediaThumbnailCount);
        }
	}

    @Override
    public final void startCDATA() {
        // startElement resets this flag, so it marks only an element whose text arrived after a
        // CDATA start.
        inCdata = true;
    }
    
    @Override
    public final void startDocument() {
        // initialize feed status
        depth = 0;

        // Clearing the path, name and saved attributes makes the first element start at depth 0
        // with an empty path.
        path = "";
        currentName = "";
        depthAttributes.clear();
        attributes.clear();
        inCdata = false;

        // initialize textBuffer
        textBuffer.delete(0, textBuffer.length());
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attrs) {
        // A non-empty currentName means the previous element is still open, so it becomes this
        // element's parent.
        if (true != TextUtils.isEmpty(currentName)) {
            depth++;
            path = path + "." + currentName;
        }
        // qName keeps the prefix, so "Media:Content" becomes "media:content", lowercased the same
        // way under any device locale.
        currentName = qName.toLowerCase(Locale.ENGLISH);

        int count;
        int i;
        // One map per depth key, reused and cleared for each new element at that level; endElement
        // reads the same key when it pops back to the element.
        attributes = depthAttributes.get(depth+1);
        if (null == attributes) {
            attributes = new HashMap<>();
            depthAttributes.put(depth + 1, attributes);
        } else {
            attributes.clear();
        }
        if (null != attrs) {
            count = attrs.getLength();
            // read attributes
            for (i = count - 1; 0 <= i; --i) {
                attributes.put(attrs.getLocalName(i).toLowerCase(Locale.ENGLISH), attrs.getValue(i));
            }
        }

        // initialize text
        inCdata = false;
        textBuffer.delete(0, textBuffer.length());

        switch (depth) {
    		case 1:
    	        // Under the root, a channel element creates the channel object that later items
    	        // are attached to.
    	        if (true == "channel".equals(currentName)) {
    	            currentOutline = LabelChannelPool.acquire("keahby9wNSpZyD5aN8Mn6syx");
    	            outlines.add(currentOutline);
    	            currentOutline.mode = 1;
    	        }
    			break;
    		case 2:
    	        // Any item element at depth 2 starts a new item on the current channel and resets
    	        // both media counters, so the ten-entry limits apply per item.
    	        if (true == "item".equals(currentName)) {
    	            currentFolder = ChannelItemPool.acquire("Z9GShELXNvLwpGPx4cYV2XXr");
    	            currentOutline.addItem(currentFolder);
    	            currentFolder.setLayoutAndMode(4);
    	            mediaContentCount = 0;
    	            mediaThumbnailCount = 0;
    	        }
    	        break;
    		case 3:
    			break;
        }
    }

}
