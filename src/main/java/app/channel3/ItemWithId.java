package app.channel3;

import java.util.Map;

/**
 * Items expose a Long id and a nested extras map.
 */
public interface ItemWithId<T> {
    Long getId();
    Map<Integer, Map<Long, Object>> getExtras();
}
