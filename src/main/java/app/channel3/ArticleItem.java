/*
 * Declares the contract for an article-like record. It gives read access to its text fields,
 * numeric ranking and counting values, timestamps, icon bytes and contained ChannelItem list, plus
 * a few setters and a reset. It carries no state or logic of its own.
 */
package app.channel3;

import java.util.Date;
import java.util.List;

public interface ArticleItem {
    void setAuthor(String val);
    int getStatus();
    Date getLastUpdated();
    List<ChannelItem> getItems();
    String getTitle();
    int getReadCount();
    void setStatus(int i);
    void setObjectId(Long id);
    String getUrl();
    String getAuthor();
    String getDescription();
    String getSubtitle();
    String getLink();
    Long getId();
    int getVersion();
    int getRank();
    String getSummary();
    void reset();
    String getContent();
    Date getCreatedDate();
    String getName();
    void setUpdatedDate(Date date);
    int getPriority();
    int getFeedType();
    byte[] getIcon();
    int getCount();
    Date getPublishedDate();
    int getSortOrder();
    void setTitle(String title);
    void setLoaded(boolean isLoaded);
    void setTotal(int total);
}
