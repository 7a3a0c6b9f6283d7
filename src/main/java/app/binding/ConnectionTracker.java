/*
 * Keeps one shared tracker that binds and unbinds Android service connections and records which
 * ServiceConnection objects it bound. bind hands off to bindInternal. bindInternal refuses
 * packages whose application flags are flagged as stopped, records the connection in a map before
 * binding, and drops the record if binding does not succeed. unbind looks the connection up in
 * that same map, unbinds it, always clears the record, and swallows the exceptions unbindService
 * may throw. Connections of type c1_2 skip the map in both directions and are bound or unbound
 * directly.
 */
package app.binding;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.widget.b0_2;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import p4.c1_2;
import p4.l_2;

import u4.c_2;

// ConnectionTracker – 안전하게 ServiceConnection을 바인딩 및 언바인딩 처리하는 추적기입니다.
// Context.bindService() 및 unbindService()를 안정적으로 감싸며, 잘못된 언바인딩 등을 줄입니다.
public final class ConnectionTracker {

    /**
     * getInstance reads this without taking the lock, so it is volatile to make a fully built
     * tracker visible to other threads.
     */
    @Nullable
    public static volatile ConnectionTracker instance = null;

    public static final Object LOCK = new Object();

    // 바인딩된 ServiceConnection 목록 (key 와 value 는 같은 객체)
    public final ConcurrentHashMap connections = new ConcurrentHashMap<>();

    /**
     * Creates the tracker lazily with double-checked locking. The second null check under LOCK
     * stops two threads that both saw null from each creating an instance.
     */
    public static ConnectionTracker getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ConnectionTracker();
                }
            }
        }

        ConnectionTracker tracker = instance;
        l_2.h(tracker);
        return tracker;
    }

    @ResultIgnorabilityUnspecified
    public final boolean bind(final Context context
            , final Intent intent
            , final ServiceConnection connection
            , int size
    ) {
        // Uses the context's class name as the key shown in duplicate-binding warnings. It passes
        // no executor, so bindInternal always takes the plain Context.bindService path here, and
        // size is passed through as the bind flags.
        return bindInternal( context
                , context.getClass().getName()
                , intent
                , connection
                , size
                , null /* executor */
        );
    }

    public final void unbind(final Context ctx, final ServiceConnection conn) {
        final boolean isWrapper = (conn instanceof c1_2);

        // Only a tracked connection that is not a c1_2 goes through the map. Untracked connections
        // still reach unbindService in the else branch, with failures ignored.
        if (!isWrapper && connections.containsKey(conn)) {
            try {
                ServiceConnection c = (ServiceConnection) connections.get(conn);

                try {
                    ctx.unbindService(c);
                } catch (IllegalArgumentException ex) {
                    // Failed to unbind from the service.
                } catch (IllegalStateException ex) {
                    // Failed to unbind from the service.
                } catch (NoSuchElementException ex) {
                    // Failed to unbind from the service.
                }
            } finally {
                // Runs even when unbinding fails, so a connection is forgotten after any unbind
                // attempt, and a later unbind of it takes the direct path.
                connections.remove(conn);
            }
        } else {
            try {
                ctx.unbindService(conn);
            } catch (IllegalArgumentException ex) {
            } catch (IllegalStateException ex) {
            } catch (NoSuchElementException ex) {
            }
        }
    }

    public final boolean bindInternal( final Context context
            , final String key
            , final Intent intent
            , final ServiceConnection serviceConnection
            , int size
            , @Nullable Executor executor )
    {
        boolean r = false;
        final ComponentName component = intent.getComponent();

        if (null != component) {
            final String packageToBindTo = component.getPackageName();

            "com.google.android.gms".equals(packageToBindTo);
            try {
                // A NameNotFoundException is ignored below, so an unknown package is not rejected
                // and binding still goes ahead.
                final int applicationFlags = c_2.a(context).a(0, packageToBindTo).flags;

                // STOPPED 상태의 패키지에는 바인딩하지 않는다.
                if (0 != (applicationFlags & 2097152)) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");

                    return false;
                }
            } catch (PackageManager.NameNotFoundException ex) {
            }
        }

        if (!(serviceConnection instanceof c1_2)) {
            // putIfAbsent returns null for a new entry. A non-null result means an entry with an
            // equal key was already present, and that entry is left in place.
            ServiceConnection wrappedConnection = (ServiceConnection) connections.putIfAbsent(serviceConnection, serviceConnection);

            if (null != wrappedConnection && serviceConnection != wrappedConnection) {
                // 같은 것으로 취급되는 다른 ServiceConnection 이 이미 등록되어 있으면 경고만 남긴다.
                Log.w( "ConnectionTracker"
                        , String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s." 
                                , serviceConnection
                                , key
                                , intent.getAction() )
                );
            }

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && null != executor) {
                    r = b0_2.n( size, context, intent, serviceConnection, executor );
                } else {
                    r = context.bindService( intent, serviceConnection, size );
                }
            }
            finally {
                // r stays false when bindService returns false or throws, so the entry is removed
                // in both cases and any exception still propagates. remove(key, value) deletes the
                // entry only if it still maps to this very connection, which keeps an earlier
                // equal registration intact.
                if (true != r) {
                    connections.remove(serviceConnection, serviceConnection);
                }
            }
        } else {
            // c1_2 connections are bound without being recorded, which matches unbind, where they
            // also skip the map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && null != executor) {
                r = b0_2.n( size, context, intent, serviceConnection, executor );
            } else {
                r = context.bindService( intent, serviceConnection, size );
            }
        }

        return r;
    }
}
