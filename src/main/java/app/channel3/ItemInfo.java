/*
 * Mutable holder for an item's count (starting at -1) and its title, guid and link (starting
 * empty).
 */
package app.channel3;

public final class ItemInfo {
    public int count = -1;
    public String itemTitle = "";
    public String itemGuid = "";
    public String itemLink = "";
}
