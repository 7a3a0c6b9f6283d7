/*
 * Turns an RSS 1.0 (RDF) document into one channel object, which is added to outlines, and item
 * objects attached to that channel, as SAX events arrive. startElement tracks nesting by pushing
 * the still-open element's name onto a dotted path and raising depth, saves the new element's
 * attributes under a per-depth key, and clears the text buffer. characters collects text.
 * endElement either stores the trimmed text in a field picked by depth, path and name, or, when
 * the closing element had children, pops the path and restores that element's name and attributes.
 * startDocument must run first so this state starts empty.
 */
package app.feed;

import android.text.TextUtils;

import pool.ChannelItemPool;
import pool.LabelChannelPool;
import app.util.AppConstants;

import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * Every state field used here (path, depth, currentName, attributes, depthAttributes, textBuffer,
 * inCdata, currentOutline, currentFolder, outlines, pubDate, baseUrl) is inherited; this class
 * declares none of them.
 */
public final class RdfFeedParser extends OpmlParserBase {
    // RDF feed
    public static final int DEFAULT_INDEX = 0;

    /**
     * baseUrl is what relative links are resolved against; pubDate is set to the construction time
     * and is the date given to any item that ends without one, since nothing else in this class
     * changes it.
     */
    public RdfFeedParser(final URL baseUrl) {
        this.baseUrl = baseUrl;
        pubDate = Calendar.getInstance().getTime();
    }

    // event handlers

    // content between tag
    @Override
    public final void characters(char[] ch, int start, int length) {
	    // SAX may split one element's text across several calls, so chunks are appended;
	    // startElement clears the buffer, so it holds only text read after the latest opening tag.
	    int end = start + length;
	    for (int i = start; i < end; ++i) {
	        textBuffer.append(ch[i]);
	    }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        final String content;

        // identify context
        if (true != TextUtils.isEmpty(currentName)) {
            // end of a tag holding text
            content = trimWhitespace(textBuffer);
        } else {
            // end of a tag holding subtags: step back to the parent tag
            int indexForNarrow = path.lastIndexOf(".");
            // Only a dot past position 0 is popped: ".rdf.channel" gives index 4, so the name
            // "channel", the path ".rdf" and the attributes under key 2 (the key startElement used
            // for channel) are restored and depth drops to 1; the root path ".rdf" has its dot at
            // 0 and is left as is.
            if (indexForNarrow > 0) {
                attributes = depthAttributes.get(depth);
                currentName = path.substring(indexForNarrow + 1);
                path = path.substring(0, indexForNarrow);
                depth--;
            }
            // An item whose children set no date takes pubDate when it closes.
            if (1 == depth && true == ".rdf".equals(path) && true == "item".equals(currentName)) {
                if (null == currentFolder.date) {
                    currentFolder.date = pubDate;
                }
            }

            // currentName에 할당된 내용을 삭제한다.
            currentName = "";
            // Returning skips the field switch, because a container element has no text of its own
            // to store.
            return;
        }

        // depth counts the ancestors below the root: a title inside channel arrives with depth 2
        // and path ".rdf.channel".
        switch (depth) {
        case 1:
        	break;
        case 2:
        	if ((true == ".rdf.channel".equals(path))) {
	            if (true == "title".equals(currentName)) {
	                // CDATA text keeps its line breaks as <br/>, other text is HTML-unescaped and
	                // loses CR and LF; "a\r\nb" becomes "a<br/>b" or "ab". The regex tries \r\n
	                // first, so a CRLF pair yields one tag.
	                currentOutline.itemTitle = true == inCdata ? content.replaceAll("\r\n|\r|\n", "<br/>") : AppConstants.unescapeHtml(content).replaceAll("\r|\n", "");
	            } else if (true == "description".equals(currentName)) {
	                currentOutline.name = true == inCdata ? content.replaceAll("\r\n|\r|\n", "<br/>") : AppConstants.unescapeHtml(content).replaceAll("\r|\n", "");
	            } else if (true == "link".equals(currentName)) {
	                if (true != TextUtils.isEmpty(content)) {
	                    // An empty link leaves description unchanged; a relative one is resolved
	                    // against baseUrl.
	                    currentOutline.description = AppConstants.resolveUrl(baseUrl, content);
	                }
	            } else if (true == "language".equals(currentName)) {
	                currentOutline.author = content;
	            } else if (true == "lastbuilddate".equals(currentName)) {
	                currentOutline.createdAt = parseDate(content);
	            }
	        } else if (true == ".rdf.item".equals(path)) {
	            if (true == "title".equals(currentName)) {
	                currentFolder.setRawValue(true == inCdata ? content.replaceAll("\r\n|\r|\n", "<br/>") : AppConstants.unescapeHtml(content).replaceAll("\r|\n", ""));
	            } else if (true == "date".equals(currentName)) {
	                if (null == currentFolder.date) {
	                    currentFolder.date = parseDate(content);
	                }
	            } else if (true == "description".equals(currentName)) {
	                currentFolder.bodyUrl = true == inCdata ? content.replaceAll("\r\n|\r|\n", "<br/>") : AppConstants.unescapeHtml(content).replaceAll("\r|\n", "");
	            } else if (true == "enclosure".equals(currentName)) {
	                final String imageUrl = attributes.get("url");
	                // A missing or empty url is stored as it is, null included; only a non-empty
	                // one is resolved.
	                currentFolder.imageUrl = true == TextUtils.isEmpty(imageUrl) ? imageUrl : AppConstants.resolveUrl(baseUrl, imageUrl);
	                currentFolder.sourceUrl = attributes.get("type");
	            } else if (true == "link".equals(currentName)) {
	                currentFolder.setPrimaryUrl(true == TextUtils.isEmpty(content) ? content : AppConstants.resolveUrl(baseUrl, content));
	            } else if (true == "pubdate".equals(currentName)) {
	                currentFolder.date = parseDate(content);
	            }
	        }
        	break;
        case 3:
	        if (true == ".rdf.channel.image".equals(path)) {
	            if (true == "height".equals(currentName)) {
	                if (true != TextUtils.isEmpty(content)) {
	                    try {
	                        // A value that is not an integer is ignored and height keeps its
	                        // previous value.
	                        currentOutline.height = Integer.parseInt(content);
	                    } catch (NumberFormatException e) {
	                    }
	                }
	            } else if (true == "link".equals(currentName)) {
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
	        }
	    	break;
        }
        // initialize for next tag
        currentName = "";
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
        // A non-empty currentName means the previous element is still open, so it becomes the
        // parent of this one.
        if (true != TextUtils.isEmpty(currentName)) {
            depth++;
            path = path + "." + currentName;
        }
        // Lowercasing with Locale.ENGLISH keeps matching independent of the device locale, so
        // "RDF" is always "rdf".
        currentName = localName.toLowerCase(Locale.ENGLISH);

        int count;
        int i;
        // Each depth key holds one reused map: it is cleared for every new element at that level,
        // and endElement reads the same key when it pops back to the element.
        attributes = depthAttributes.get(depth + 1);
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
        textBuffer.delete(0, textBuffer.length());
        inCdata = false;

        switch (depth) {
        case 1:
            // In RDF, items are siblings of channel under the root, so each item is attached to
            // the most recently opened channel.
            if (true == ".rdf".equals(path) && true == "item".equals(currentName)) {
                currentFolder = ChannelItemPool.acquire("FrsEeSFa3jEAvXU9scWvMyJB");
                currentOutline.addItem(currentFolder);
                currentFolder.setLayoutAndMode(4);
            } else if (true == ".rdf".equals(path) && true == "channel".equals(currentName)) {
                currentOutline = LabelChannelPool.acquire("jbHvsgQncACJBcQtvMLG68DW");
                outlines.add(currentOutline);
                currentOutline.mode = 1;
            }
        	break;
        }
    }

}
