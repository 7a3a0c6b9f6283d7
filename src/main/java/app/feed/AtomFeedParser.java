/*
 * Turns SAX events from an Atom document into one outline object per feed element, with one pooled
 * item per entry added to it. `startElement` tracks nesting by pushing the open element's name
 * onto a dotted `path` and a `depth` counter, and keeps one reusable attribute map per nesting
 * level. `characters` fills a shared text buffer. `endElement` then either handles a leaf element,
 * using the buffered text and the current attributes to fill the current feed or entry, or pops
 * `path` back one level. `processLink` is shared by both branches for entry links, and relative
 * URLs are resolved against the base URL given to the constructor.
 */
package app.feed;

import android.text.TextUtils;

import app.channel3.BaseItem;
import pool.ChannelItemPool;
import pool.LabelChannelPool;
import app.util.AppConstants;

import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public final class AtomFeedParser extends OpmlParserBase {
    public static final int FEED_TYPE = 0;

    /**
     * `pubDate` is the time at construction; an entry that closes with no date of its own gets
     * this value.
     */
    public AtomFeedParser(URL baseUrl) {
        this.baseUrl = baseUrl;
        pubDate = Calendar.getInstance().getTime();
    }

    @Override
    public final Date parseDate(String dateString) {
        Date date = null;
        if (dateString != null) {
            // Every "Z" is replaced, so a trailing UTC designator becomes the numeric offset
            // "+0000" before the base parser sees it. A null input returns null without calling
            // the base parser.
            String rfcDateString = dateString.replaceAll("Z", "+0000");
            date = super.parseDate(rfcDateString);
        }
        return date;
    }

    /**
     * Reads the link element's attributes from `attributes`, which both callers leave pointing at
     * that link's map. An empty or "alternate" rel sets the entry's primary URL. An "enclosure"
     * rel sets the entry's image URL and media type. Any other rel value is ignored.
     */
    public final void processLink() {
        final String href;
        String rel = attributes.get("rel");
        BaseItem item;
        String url;
        // A link with no rel counts as the alternate link; the `rel` variable is reused to hold
        // the href here.
        if (TextUtils.isEmpty(rel)) {
            rel = attributes.get("href");
            if (!TextUtils.isEmpty(rel)) {
                item = currentFolder;
                URL base = baseUrl;
                url = AppConstants.resolveUrl(base, rel);
            } else {
                item = currentFolder;
                // An empty or absent href is stored as it is, without resolution.
                url = rel;
            }

            item.setPrimaryUrl(url);
        } else {
            if ("alternate".equalsIgnoreCase(rel)) {
                href = attributes.get("href");
                if (!TextUtils.isEmpty(href)) {
                    item = currentFolder;
                    URL base = baseUrl;
                    url = AppConstants.resolveUrl(base, href);
                } else {
                    item = currentFolder;
                    url = href;
                }

                item.setPrimaryUrl(url);
            } else if ("enclosure".equalsIgnoreCase(rel)) {
                String enclosureUrl = attributes.get("href");
                if (TextUtils.isEmpty(enclosureUrl)) {
                    item = currentFolder;
                } else {
                    item = currentFolder;
                    URL base = baseUrl;
                    enclosureUrl = AppConstants.resolveUrl(base, enclosureUrl);
                }

                item.imageUrl = enclosureUrl;
                item = currentFolder;
                // The enclosure's "type" attribute is stored in `sourceUrl`, the same field the
                // media-group content element fills.
                item.sourceUrl = attributes.get("type");
            }
        }

    }

    @Override
    public final void characters(char[] ch, int start, int length) {
        // SAX may deliver one element's text in several chunks, so each chunk is appended; the
        // buffer is only cleared when the next element starts.
        int maxBound = length + start;

        for (int i = start; i < maxBound; ++i) {
            char currentChar = ch[i];
            textBuffer.append(currentChar);
        }

    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        // `currentName` is still set only when no child element started since this element opened,
        // so this branch handles leaf elements. After a child has closed, `currentName` is empty
        // and the else branch pops the path instead.
        if (!TextUtils.isEmpty(currentName)) {
            String tempString = OpmlParserBase.trimWhitespace(textBuffer);
            switch (depth) {
                case 1:
                    if (TextUtils.equals(".feed", path)) {
                        // `localName.equals(qName)` holds only for an element written without a
                        // namespace prefix, so prefixed link elements at feed level are skipped.
                        if (TextUtils.equals("link", currentName) && localName.equals(qName)) {
                            String rel = attributes.get("rel");
                            if (TextUtils.isEmpty(rel)) {
                                rel = attributes.get("href");
                                if (!TextUtils.isEmpty(rel)) {
                                    currentOutline.description = AppConstants.resolveUrl(baseUrl, rel);
                                }
                            } else if ("alternate".equalsIgnoreCase(rel)) {
                                rel = attributes.get("href");
                                if (!TextUtils.isEmpty(rel)) {
                                    currentOutline.description = AppConstants.resolveUrl(baseUrl, rel);
                                }
                            }
                        } else if (TextUtils.equals("title", currentName)) {
                            // Inside CDATA, each line break becomes a break tag, with "\r\n"
                            // counted once, so "a\r\nb" becomes "a<br/>b". Otherwise the text is
                            // HTML-decoded and every CR and LF is dropped, so "a\r\nb" becomes
                            // "ab".
                            if (inCdata) {
                                tempString = tempString.replaceAll("\r\n|\r|\n", "<br/>");
                            } else {
                                tempString = AppConstants.decodeHtml(tempString).replaceAll("\r|\n", "");
                            }

                            currentOutline.itemTitle = tempString;
                        } else if (TextUtils.equals("subtitle", currentName)) {
                            if (inCdata) {
                                tempString = tempString.replaceAll("\r\n|\r|\n", "<br/>");
                            } else {
                                tempString = AppConstants.decodeHtml(tempString).replaceAll("\r|\n", "");
                            }

                            currentOutline.name = tempString;
                        } else if (TextUtils.equals("updated", currentName)) {
                            // The feed-level "updated" text becomes the outline's creation date,
                            // or null if no text was buffered.
                            currentOutline.createdAt = parseDate(tempString);
                        }
                    }
                    break;
                case 2:
                    if (TextUtils.equals(".feed.entry", path)) {
                        if (TextUtils.equals("title", currentName)) {
                            if (inCdata) {
                                tempString = tempString.replaceAll("\r\n|\r|\n", "<br/>");
                            } else {
                                tempString = AppConstants.decodeHtml(tempString).replaceAll("\r|\n", "");
                            }

                            currentFolder.setRawValue(tempString);
                        } else if (!TextUtils.equals("summary", currentName) && !TextUtils.equals("content", currentName)) {
                            if (TextUtils.equals("link", currentName)) {
                                processLink();
                            } else if (TextUtils.equals("published", currentName)) {
                                // The first date element seen sets the entry date; later ones
                                // replace it only if they are later. For example, published 10:00
                                // followed by updated 12:00 leaves 12:00.
                                if (currentFolder.date == null) {
                                    currentFolder.date = parseDate(tempString);
                                } else {
                                    Date date_ = parseDate(tempString);
                                    if (date_.after(currentFolder.date)) {
                                        currentFolder.date = date_;
                                    }
                                }
                            } else if ("created|issued|modified|updated".contains(currentName)) {
                                if (currentFolder.date == null) {
                                    currentFolder.date = parseDate(tempString);
                                } else {
                                    Date date_ = parseDate(tempString);
                                    if (date_.after(currentFolder.date)) {
                                        currentFolder.date = date_;
                                    }
                                }
                            }
                        } else {
                            if (inCdata) {
                                tempString = tempString.replaceAll("\r\n|\r|\n", "<br/>");
                            } else {
                                tempString = AppConstants.decodeHtml(tempString).replaceAll("\r|\n", "");
                            }

                            currentFolder.bodyUrl = tempString;
                        }
                    }
                    break;
                case 3:
                    // Matches children of an entry's "group" element. Prefixes are ignored because
                    // only local names are tracked.
                    if (TextUtils.equals(".feed.entry.group", path)) {
                        if (TextUtils.equals("content", currentName)) {
                            currentFolder.imageUrl = attributes.get("url");
                            currentFolder.sourceUrl = attributes.get("type");
                        } else if (TextUtils.equals("description", currentName)) {
                            // The group description is used as the body only when no summary or
                            // content has filled it yet.
                            if (TextUtils.isEmpty(currentFolder.bodyUrl)) {
                                if (inCdata) {
                                    tempString = tempString.replaceAll("\r\n|\r|\n", "<br/>");
                                } else {
                                    tempString = AppConstants.decodeHtml(tempString).replaceAll("\r|\n", "");
                                }

                                currentFolder.bodyUrl = tempString;
                            }
                        } else if (TextUtils.equals("thumbnail", currentName)) {
                            Integer extraType = 1;
                            // The thumbnail URL is always stored. Width and height are stored only
                            // when they parse as integers. A missing attribute makes `parseInt`
                            // throw `NumberFormatException`, so it is skipped as well.
                            currentFolder.putExtra(extraType, 20L, attributes.get("url"));
                            try {
                                int width = Integer.parseInt(attributes.get("width"));
                                currentFolder.putExtra(extraType, 22L, width);
                            } catch (NumberFormatException e) {
                                // missing or invalid width is ignored
                            }

                            try {
                                int height = Integer.parseInt(attributes.get("height"));
                                currentFolder.putExtra(extraType, 23L, height);
                            } catch (NumberFormatException e) {
                                // missing or invalid height is ignored
                            }
                        }
                    }
            }
        } else {
            // Pops one level. The attribute map stored at the current depth belongs to the element
            // now closing, and its name becomes `currentName` again so the closing element can be
            // handled below. A path of ".feed" has its last dot at index 0, so the root is never
            // popped.
            int lastDotIndex = path.lastIndexOf(".");
            if (lastDotIndex > 0) {
                attributes = depthAttributes.get(depth);
                currentName = path.substring(lastDotIndex + 1);
                path = path.substring(0, lastDotIndex);
                --depth;
            }
            switch (depth) {
                case 1:
                    if (TextUtils.equals(".feed", path)) {
                        // An entry that closes with no date from any of its elements falls back to
                        // the construction time.
                        if (TextUtils.equals("entry", currentName) && currentFolder.date == null) {
                            currentFolder.date = pubDate;
                        }
                    }

                    break;
                case 2:
                    if (TextUtils.equals(".feed.entry", path)) {
                        if (TextUtils.equals("link", currentName)) {
                            // A link that contained child elements reaches `processLink` here
                            // rather than through the leaf branch.
                            processLink();
                        }
                    }
            }
        }

        // Clearing the name marks that the element has closed, so the next end event for a parent
        // takes the pop branch.
        currentName = "";
    }

    @Override
    public final void startCDATA() {
        // The flag stays set until the next element starts or the document restarts, so text
        // transforms in `endElement` treat the whole element as CDATA.
        inCdata = true;
    }

    @Override
    public final void startDocument() {
        // Resets the traversal state only; outlines and the current feed or entry objects are left
        // as they are.
        depth = 0;
        path = "";
        currentName = "";
        depthAttributes.clear();
        attributes.clear();
        inCdata = false;
        textBuffer.delete(0, textBuffer.length());
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes atrs) {
        // A still-set `currentName` means the previous element is open, so the new element is its
        // child and the parent's name is appended to `path`.
        if (!TextUtils.isEmpty(currentName)) {
            ++depth;
            path = path + "." + currentName;
        }

        currentName = localName.toLowerCase(Locale.ENGLISH);
        // Maps are keyed by the new element's level (1 for the root) and reused across siblings. A
        // map therefore stays valid only until another element at the same level starts.
        Map levelAttributes = depthAttributes.get(depth + 1);
        attributes = levelAttributes;
        if (levelAttributes == null) {
            levelAttributes = new HashMap();
            attributes = levelAttributes;
            depthAttributes.put(depth + 1, attributes);
        } else {
            levelAttributes.clear();
        }

        if (atrs != null) {
            int index = atrs.getLength();

            // Attributes are read from last to first under lowercased local names. If two share a
            // local name, the lower index is written last and wins.
            while (index-- > 0) {
                String name = atrs.getLocalName(index).toLowerCase(Locale.ENGLISH);
                String value = atrs.getValue(index);
                attributes.put(name, value);
            }
        }

        // Text and the CDATA flag are reset per element, so a leaf's buffer holds only text
        // received after its own start tag.
        textBuffer.delete(0, textBuffer.length());
        inCdata = false;
        int level = depth;
        if (level != 0) {
            if (level == 1) {
                if (TextUtils.equals(".feed", path)) {
                    if (TextUtils.equals("entry", currentName)) {
                        // An entry directly under the feed root starts a new item, which is
                        // attached to the current outline at once and filled as its children
                        // close.
                        currentFolder = ChannelItemPool.acquire("jYAyFf3SQ6eKRRa7GzsBxPn8");
                        currentOutline.addItem(currentFolder);
                        currentFolder.setLayoutAndMode(4);
                    }
                }
            }
        } else if (TextUtils.equals("feed", currentName)) {
            // The root "feed" element creates the outline that later entries are added to, and
            // records it in `outlines`.
            this.currentOutline = LabelChannelPool.acquire("4dDWteheMyuq3cVNQYv9SzMV");
            outlines.add(currentOutline);
            currentOutline.mode = 1;
        }

    }
}
