/*
 * The contract ObjectPool relies on: an ID, owner and recycler names, state reset, and a linked
 * object whose use count decides whether recycling succeeds.
 */
package app.pool;

public interface Poolable<T> {
    public T clearState();

    public String getLogTag();

    public T getLinked();

    public String getRecycledBy();

    public String getUsedBy();

    public int getUseCount();

    public Integer getId2();

    public T markInUse();

    public T setId(Integer id);

    public T setRecycledBy(String recycledBy);

    public T setUsedBy(String usedBy);

}
