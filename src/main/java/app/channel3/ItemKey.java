package app.channel3;

import java.io.Serializable;
import java.util.Date;

public final class ItemKey implements Serializable {
    public Long id = null;
    public Long parentId = null;
    public String title = null;
    public String url = null;
    public Date date = null;

    @Override
    public String toString() {
        // String.valueOf does not unbox id, so a null id is shown as "null" here.
        return "{" + "id=" + String.valueOf(id) + "}";
    }
}
