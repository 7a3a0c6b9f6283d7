package app.channel3;

import android.provider.Settings;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.daldebex.mobile.android.beeReader.AppHelper;

public final class FontScale {
    // 缺省 TextView 的字号, 以 sp 计 (已除去系统字体缩放)
    public static final float baseTextScale;

    static {
        float systemScale;

        try {
            // FONT_SCALE may be absent; 1.0 then means no system scaling.
            systemScale = Settings.System.getFloat(AppHelper.AppContextHolder.appContext.getContentResolver(), Settings.System.FONT_SCALE);
        } catch (Settings.SettingNotFoundException e) {
            systemScale = 1.0f;
        }

        final float densityScaleFactor = AppHelper.AppContextHolder.appResources.getDisplayMetrics().density;
        // 以下两项的结果未被使用
        Math.round((new Button(AppHelper.AppContextHolder.appContext)).getTextSize() / densityScaleFactor / systemScale);
        Math.round((new AppCompatEditText(AppHelper.AppContextHolder.appContext, null)).getTextSize() / densityScaleFactor / systemScale);
        // Converts the default TextView size from pixels to sp without system scaling, e.g. 42 px
        // / density 3.0 / scale 1.0 = 14. Reading this field first runs the whole block, so
        // AppHelper.AppContextHolder must already be set up.
        baseTextScale = Math.round((new AppCompatTextView(AppHelper.AppContextHolder.appContext, null)).getTextSize()
            / densityScaleFactor
            / systemScale);
    }
}
