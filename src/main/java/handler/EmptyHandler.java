/*
 * A Handler with no added behavior, made only through Handler's no-argument constructor.
 */
package handler;

import android.os.Handler;

public final class EmptyHandler extends Handler {
}
