/*
 * Lends out reusable Poolable instances and takes them back, logging each misuse and throwing on
 * the serious ones. The constructor fills a FIFO free list with 30 instances made by reflection.
 * acquire and acquireMany take from the head of that list, or create new instances when it is
 * empty; recycle and recycleAll append returned objects to its tail. A sorted set of free IDs
 * mirrors the list and catches objects returned twice. Every public method is synchronized on the
 * pool, so both collections always change together.
 */
package app.pool;

import android.util.Log;

import androidx.datastore.preferences.protobuf.h_2;

import app.analytics.AnalyticsLogger;
import app.util.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

public final class ObjectPool<T extends Poolable> {
    public static final String TAG = ObjectPool.class.getName();
    /**
     * Hands out IDs from 1 upward. The constructor uses 1 to 30 and later creations continue from
     * 31; IDs are never reused, so they stay unique within the pool.
     */
    public final AtomicInteger idCounter = new AtomicInteger(0);
    public final LinkedList<T> freeList = new LinkedList<>();
    /**
     * Holds the ID of each object in freeList; recycling checks it to reject an object that is
     * already free.
     */
    public final TreeSet<Integer> freeIds = new TreeSet<>();
    /**
     * Sets only the initial fill. Objects created on demand are also added to freeList when
     * recycled, so the pool can grow past this size.
     */
    public final int poolSize;
    public final Class<T> type;

    public ObjectPool(Class<T> type) {
        T obj;
        this.type = type;
        poolSize = 30;

        for (int n = 0; n < poolSize; n++) {
            try {
                int id = idCounter.addAndGet(1);
                // newInstance needs an accessible no-argument constructor. Any failure is logged
                // and rethrown, which aborts construction of the whole pool.
                obj = this.type.newInstance();
                obj.setId(id);
                freeIds.add(id);
                freeList.add(obj);
            } catch (Exception e) {
                String err = AnalyticsLogger.describeException(e);
                String message = h_2.h(err, " by ").append(this.type.getName()).toString();
                AnalyticsLogger.logError("mrZXjkhQA8GYxvr7CbYQGnfu", "PoolResource", err, message);
                throw new RuntimeException(message + " at mrZXjkhQA8GYxvr7CbYQGnfu");
            }
        }
    }

    public final synchronized T acquire(String owner) {
        // poll returns null on an empty list rather than throwing, and that null selects the
        // creation branch.
        T obj = freeList.poll();

        // A freshly created object is not in freeIds and only enters it when first recycled.
        if (obj == null) {
            try {
                obj = type.newInstance();
                obj.setId(idCounter.addAndGet(1));
                obj.setUsedBy(owner);
            } catch (Exception e) {
                String err = AnalyticsLogger.describeException(e);
                String message = "failed to initiate " + type.getName() + " by " + owner;
                AnalyticsLogger.logError("DLH2R9m6MPujjzqXUk8mxLJn", "PoolResource", err, message);
                throw new RuntimeException(message + " at DLH2R9m6MPujjzqXUk8mxLJn");
            }
        } else {
            // A false result means the free list and the ID set have drifted apart. This is only
            // logged, and the object is still handed out.
            boolean result = freeIds.remove(obj.getId2());

            if (false == result) {
                String message = "found object{" + obj.getId2() + "} not recorded in free list:" + owner;
                AnalyticsLogger.logWarn("P6kbjUDZ4ch7ERvEqb3gWxAR", "PoolResource", obj.getLogTag(), message);
                String line = "print:" + message + ":P6kbjUDZ4ch7ERvEqb3gWxAR";
                HashMap map = AppConstants.TAG_MAP;
                Log.w(TAG, line);
            }

            String usedBy = obj.getUsedBy();

            // A recorded owner on a free object means it left the pool without being recycled.
            // getUsedBy must return non-null here, including for constructor-made instances whose
            // owner was never set.
            if (usedBy.length() != 0) {
                String recycledBy = obj.getRecycledBy();
                StringBuilder sb = new StringBuilder("found object{");
                sb.append(obj.getId2()).append("}, which using by ").append(usedBy);

                if (recycledBy.length() != 0) {
                    sb.append(" but recycled by ").append(recycledBy);
                }

                sb.append(",:").append(owner);
                String msg = sb.toString();
                AnalyticsLogger.logWarn("9Ws6bpKU8ggDAMMGE4twqMgA", "PoolResource", obj.getLogTag(), msg);
                String line = "print:" + msg + ":9Ws6bpKU8ggDAMMGE4twqMgA";
                HashMap map = AppConstants.TAG_MAP;
                Log.w(TAG, line);
            }

            obj.markInUse();
        }

        // Every path ends by clearing state, recording the owner and blanking the recycler, so new
        // and reused objects look the same to the caller.
        obj.clearState();
        obj.setUsedBy(owner);
        obj.setRecycledBy("");
        return obj;
    }

    /**
     * Repeats the acquire steps count times and appends each object to out; a count of zero or
     * less adds nothing. If a creation fails, objects already appended stay in out and out of the
     * pool.
     */
    public final synchronized void acquireMany(int count, String owner, ArrayList<T> out) {
        T obj;
        for (int i = 0; i < count; i++) {
            obj = freeList.poll();

            if (obj == null) {
                try {
                    obj = type.newInstance();
                    // Unlike acquire, the owner is set only in the common step below.
                    obj.setId(idCounter.addAndGet(1));
                } catch (Exception e) {
                    String err = AnalyticsLogger.describeException(e);
                    String detail = "failed to initiate " + type.getName() + " by " + owner;
                    AnalyticsLogger.logError("5fXDeAtBMB98bEf4ZxXtakkk", "PoolResource", err, detail);
                    throw new RuntimeException(detail + " at 5fXDeAtBMB98bEf4ZxXtakkk");
                }
            } else {
                boolean result = freeIds.remove(obj.getId2());

                if (false == result) {
                    String message = "found object{" + obj.getId2() + "} not recorded in free list:" + owner;
                    AnalyticsLogger.logWarn("R88sB7fBER8aPAgc7KUu9ere", "PoolResource", obj.getLogTag(), message);
                    String line = "print:" + message + ":R88sB7fBER8aPAgc7KUu9ere";
                    HashMap map = AppConstants.TAG_MAP;
                    Log.w(TAG, line);
                }

                String usedBy = obj.getUsedBy();

                if (usedBy.length() != 0) {
                    String recycledBy = obj.getRecycledBy();
                    StringBuilder sb = new StringBuilder("found object{");
                    sb.append(obj.getId2()).append("}, which using by ").append(usedBy);

                    if (recycledBy.length() != 0) {
                        sb.append(" but recycled by ").append(recycledBy);
                    }

                    sb.append(",:").append(owner);
                    String message = sb.toString();
                    AnalyticsLogger.logWarn("pvCw387M29F6FXpggBkeYEFw", "PoolResource", obj.getLogTag(), message);
                    String line = "print:" + message + ":pvCw387M29F6FXpggBkeYEFw";
                    HashMap map = AppConstants.TAG_MAP;
                    Log.w(TAG, line);
                }

                obj.markInUse();
            }

            obj.clearState();
            obj.setUsedBy(owner);
            obj.setRecycledBy("");
            out.add(obj);
        }
    }

    /**
     * Returns how many objects are still in list after the call; recycled ones are removed from
     * it.
     */
    public final synchronized int recycleAll(String recycledBy, List<T> list) {
        T obj;
        boolean result;
        int size = list.size();

        // Walking from the end means list.remove(i) shifts only elements already visited.
        for (int i = list.size() - 1; i >= 0; i--) {

            obj = list.get(i);
            // A null element or a missing ID throws, but objects later in the list were already
            // processed and stay recycled.
            if (obj == null) {
                String message = "found null object in list:" + recycledBy;
                AnalyticsLogger.logError("bGw3UPWnYU8YjtxmWmZj2v38", "PoolResource", type.getName(), message);
                throw new IllegalStateException(message + " at bGw3UPWnYU8YjtxmWmZj2v38");
            }

            Integer id = obj.getId2();

            if (id == null) {
                String message = "failed to recycle an object without ID:" + recycledBy;
                AnalyticsLogger.logError("emBKvgV4Pm6QcGd4k6thMGFp", "IllegalState", obj.getLogTag(), message);
                throw new IllegalStateException(message + " at emBKvgV4Pm6QcGd4k6thMGFp");
            }

            // An ID already in freeIds means this object is being returned twice, which throws.
            result = freeIds.contains(id);

            if (result) {
                String usedBy = obj.getUsedBy();
                String localRecycledBy = obj.getRecycledBy();
                StringBuilder sb = new StringBuilder("object{");
                sb.append(obj.getId2()).append("}");

                if (usedBy.length() != 0) {
                    sb.append(", which used by ").append(usedBy);
                }

                if (localRecycledBy.length() != 0) {
                    sb.append(usedBy.length() == 0 ? ", which " : " and ");
                    sb.append(" recycled by ").append(localRecycledBy);
                }

                sb.append(", found in free list:").append(recycledBy);
                String message = sb.toString();
                AnalyticsLogger.logError("7WvNhCZwXKvEt7FmRnGQEPwE", "IllegalState", obj.getLogTag(), message);
                throw new IllegalStateException(message + " at 7WvNhCZwXKvEt7FmRnGQEPwE");
            }

            // Only a use count of zero or less on the linked object lets this object go back.
            // Example: with three objects where one's linked count is 2, two return to the pool
            // and the method returns 1, leaving that one in list.
            if (((Poolable) obj.getLinked()).getUseCount() <= 0) {
                obj.setUsedBy("");
                obj.setRecycledBy(recycledBy);
                freeList.add(obj);
                freeIds.add(id);
                size -= 1;
                list.remove(i);
            } else {
                // An object still in use stays in list and is only logged.
                String owner = obj.getUsedBy();
                String srcOwner = obj.getRecycledBy();
                StringBuilder sb = new StringBuilder("object{");
                sb.append(obj.getId2()).append("} with ").append(obj.getUseCount());
                if (owner.length() != 0) sb.append(", which used by ").append(owner);

                if (srcOwner.length() != 0) {
                    sb.append(owner.length() == 0 ? ", which " : " and ");
                    sb.append(" recycled by ").append(srcOwner);
                }

                sb.append(":").append(recycledBy);
                String message = sb.toString();
                AnalyticsLogger.logWarn("yEDKMZr7BttduuUmPcb6b3C2", "PoolResource", obj.getLogTag(), message);
                String line = "print:" + message + ":yEDKMZr7BttduuUmPcb6b3C2";
                HashMap map = AppConstants.TAG_MAP;
                Log.w(TAG, line);
            }
        }
        return size;
    }

    /**
     * Returns true when obj joins the free list, or false when its linked use count is still
     * positive. A null obj, a missing ID or an ID already free throws IllegalStateException.
     */
    public final synchronized boolean recycle(T obj, String recycledBy) {
        String message;

        if (obj == null) {
            message = "found null object:" + recycledBy;
            AnalyticsLogger.logError("JZFYfmFCyRaa6QcbqTr3sSDc", "PoolResource", type.getName(), message);
            throw new IllegalStateException(message + " at JZFYfmFCyRaa6QcbqTr3sSDc");
        }

        Integer id = obj.getId2();
        if (id == null) {
            message = "recycle an object without ID failed:" + recycledBy;
            AnalyticsLogger.logError("vpaexv4bvkD9dsjNLmkt5EZS", "PoolResource", obj.getLogTag(), message);
            throw new IllegalStateException(message + " at vpaexv4bvkD9dsjNLmkt5EZS");
        }

        boolean result = freeIds.contains(id);
        if (result) {
            String usedBy = obj.getUsedBy();
            String previousRecycledBy = obj.getRecycledBy();
            StringBuilder sb = new StringBuilder("object{");
            sb.append(obj.getId2()).append("}");

            if (usedBy.length() != 0) {
                sb.append(", which used by ").append(usedBy);
            }

            if (previousRecycledBy.length() != 0) {
                sb.append(usedBy.length() == 0 ? ", which " : " and ");
                sb.append(" recycled by ").append(previousRecycledBy);
            }

            sb.append(", found in free list:").append(recycledBy);
            String detail = sb.toString();
            AnalyticsLogger.logError("6RtzHrfUvP9Ugex8GF3WEwLm", "PoolResource", obj.getLogTag(), detail);
            throw new IllegalStateException(detail + " at 6RtzHrfUvP9Ugex8GF3WEwLm");
        } else {
            if (((Poolable) obj.getLinked()).getUseCount() <= 0) {
                result = true;
                obj.setUsedBy("");
                obj.setRecycledBy(recycledBy);
                // Appending to the tail means acquire reuses the object that has waited longest
                // first.
                freeList.add(obj);
                freeIds.add(id);
            } else {
                String currentOwner = obj.getUsedBy();
                String previousRecycler = obj.getRecycledBy();
                StringBuilder sb = new StringBuilder("object{");
                sb.append(obj.getId2()).append("} with ").append(obj.getUseCount());

                if (currentOwner.length() != 0) {
                    sb.append(", which used by ").append(currentOwner);
                }

                if (previousRecycler.length() != 0) {
                    sb.append(currentOwner.length() == 0 ? ", which " : " and ");
                    sb.append(" recycled by ").append(previousRecycler);
                }
                sb.append(":").append(recycledBy);
                message = sb.toString();
                AnalyticsLogger.logWarn("2as4ADkYtyqPFmQZLDfXSqJx", "PoolResource", obj.getLogTag(), message);
                String line = "print:" + message + ":2as4ADkYtyqPFmQZLDfXSqJx";
                HashMap map = AppConstants.TAG_MAP;
                Log.w(TAG, line);
                result = false;

            }
        }
        return result;
    }
}
