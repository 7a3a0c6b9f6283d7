/*
 * Helpers that turn theme attributes, color resources and dp values into concrete colors,
 * drawables, resource IDs and pixel sizes. Most of them branch on the API level and use the
 * theme-aware Resources overloads only above LOLLIPOP_MR1. Several fall back to a given color or
 * dp value when an attribute does not resolve. resolveAttributeResourceId alone insists on an
 * AppCompatActivity context and logs a stack trace when the attribute is missing.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import androidx.activity.i_2;
import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;

import java.util.HashMap;

import app.analytics.AnalyticsLogger;
import app.util.AppConstants;

public final class ResourceUtils {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Resolves the marquee primary text color attribute and falls back to the material_black color
     * when the theme lacks it.
     */
    public static Object[] getPrimaryTextColors(Resources res, Resources.Theme theme){
        final TypedValue tv = new TypedValue();
        return ResourceUtils.resolveColorOrDrawable( res
                , theme
                , R.attr.myTextColorPrimaryMarquee
                , R.color.material_black
                , tv
        );
    }

    // [0]: ColorStateList, [1]: 색상 값 또는 Drawable
    public static Object[] resolveColorOrDrawable( Resources res
            , Resources.Theme theme
            , int attrId
            , int fallbackColorId
            , TypedValue tv
    ){
        // Only one slot is ever filled. Slot 0 holds a color state list; slot 1 holds a plain
        // color int, a drawable or the fallback color. A caller needs to check which slot is
        // non-null.
        final Object[] result = { null, null };

        if( true == theme.resolveAttribute( attrId, tv, true ) ){
            // An attribute whose value is a string type is treated as a color resource file and
            // loaded as a ColorStateList by its resourceId.
            if( TypedValue.TYPE_STRING == tv.type ){
                result[ 0 ] = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
                        ? res.getColorStateList( tv.resourceId )
                        : res.getColorStateList( tv.resourceId, theme )
                ;
            }
            else if( TypedValue.TYPE_FIRST_COLOR_INT <= tv.type && tv.type <= TypedValue.TYPE_LAST_COLOR_INT ){
                result[ 1 ] = tv.data;
            }
            else{
                // Any other value type is loaded as a drawable from its resourceId.
                result[ 1 ] = res.getDrawable( tv.resourceId, theme );
            }
        }
        else{
            result[ 1 ] = getColorCompat( res, fallbackColorId, theme );
        }

        return result;
    }

    // 16진수 색상 코드 반환
    public static String colorToHex(MainActivity2 activity, int colorResId) {
        // Masks off the alpha byte so the hex is RGB only. For example, 0x803366CC becomes
        // 0x3366CC and formats as "#3366cc".
        final int color = ContextCompat.getColor(activity, colorResId) & 0xFFFFFF;
        return String.format("#%06x", color);
    }

    public static int getColorCompat( Resources res
            , int resourceId
            , Resources.Theme theme
    )
    {
        // Resources.getColor without a theme is used on API 22 and below, where the themed
        // overload does not exist.
        return (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) ? res.getColor( resourceId ) : res.getColor( resourceId, theme );
    }

    // 속성을 찾지 못하면 경고와 호출 스택을 남기고 -1 을 반환한다.
    public static int resolveAttributeResourceId( int attrId
            , Context ctx
            , String sourceTag )
    {
        // Stays -1 when the attribute is not found in the activity's theme. A non-activity context
        // never returns a value and throws instead.
        int resId = -1;

        if( ctx instanceof AppCompatActivity ){
            TypedValue tv = new TypedValue();
            if( true == ctx.getTheme().resolveAttribute( attrId, tv, true ) ){
                resId = tv.resourceId;
            }
            else{
                final String msg = i_2.h( "unknown attribute ID (", sourceTag, ")" );
                final String logMessage = i_2.u( "k43vVQxqHcbruec5QjwvukRb"
                        , "SystemResource"
                        , sourceTag
                        , msg
                        , "print:"
                        , msg
                        , ":k43vVQxqHcbruec5QjwvukRb" );

                HashMap map = AppConstants.sharedMap;
                Log.w( "s3.c", logMessage );

                StringBuilder builder = new StringBuilder();
                // Builds each frame as " at Class.method (File:line)", writing "(Unknown Source)"
                // when the line number is negative.
                for( StackTraceElement element : Thread.currentThread().getStackTrace() ){
                    builder.append( " at " );
                    builder.append( element.getClassName() );
                    builder.append( "." );
                    builder.append( element.getMethodName() );
                    int lineNumber = element.getLineNumber();
                    if( lineNumber < 0 ){
                        builder.append( " (Unknown Source)" );
                    }
                    else{
                        builder.append( " (" );
                        builder.append( element.getFileName() );
                        builder.append( ":" );
                        builder.append( Integer.toString( lineNumber ) );
                        builder.append( ")" );
                    }
                }
                Log.w( "s3.c", "print:" + builder.toString() );
            }
        }
        else{
            final String msg = "activity's context must be used";

            // The error is reported through AnalyticsLogger with the caller's tag before the
            // exception is thrown.
            AnalyticsLogger.logError( "YabrnWBauqVga7VcVxNbYUHU"
                    , "SystemResource"
                    , sourceTag
                    , msg );

            throw new UnsupportedOperationException( "activity's context must be used at YabrnWBauqVga7VcVxNbYUHU" );
        }

        return resId;
    }

    public static int dpToPxFromMetrics(DisplayMetrics metrics, int dp) {
        // Rounds half up for positive values: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        // The cast truncates toward zero, so -3 dp gives -4.0, so -4 px.
        return (dp != 0) ? (int) (dp * metrics.density + 0.5) : 0;
    }

    public static int dpToPx(Context context, int dp) {
        return dpToPxFromMetrics(context.getResources().getDisplayMetrics(), dp);
    }

    public static int resolveDimension(Resources res, int attrId, int defaultDp, Resources.Theme theme) {
        TypedValue tv = new TypedValue();

        // An attrId of 0 skips the theme lookup and goes straight to the dp default. A resolved
        // dimension is truncated by the int cast, not rounded.
        if (attrId != 0 && true == theme.resolveAttribute(attrId, tv, true)) {
            return (int) tv.getDimension(res.getDisplayMetrics());
        } else {
            return dpToPxFromMetrics(res.getDisplayMetrics(), defaultDp);
        }
    }

}
