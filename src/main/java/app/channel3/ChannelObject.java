package app.channel3;

import java.util.Date;

/**
 * Declares what a channel record offers. It shares ArticleItem's text, numeric, date and icon
 * getters and adds label name, subtitle and category accessors plus clearState2.
 */
public interface ChannelObject {
    String getSubtitle();
    Long getId();
    String getContent();
    int getPriority();
    int getCount();
    void setUpdatedDate(Date date);
    void setStatus(int i);
    int getRank();
    String getSummary();
    int getFeedType();
    byte[] getIcon();
    int getVersion();
    Date getCreatedDate();
    String getUrl();
    void setObjectId(Long id);
    void setCategory(String category);
    String getCategory();
    void setLabelName(String val);
    String getLabelName();
    void setSubtitle(String val);
    void clearState2();
}
