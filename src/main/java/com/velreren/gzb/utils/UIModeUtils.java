package com.velreren.gzb.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.velreren.gzb.data.LocalConfigs;

import java.util.Locale;

/**
 * Applies the app's own UI settings (language, skin as night mode, text size as font scale) to a
 * context's configuration.
 */
public class UIModeUtils {

    /**
     * The density dpi the system reports, read at class load and again on each initAppUiMode call
     * before the app's configuration is applied.
     */
    public static int OsDensityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;

    /**
     * Text size modes saved by Gzb.setFontSize: 0 normal, 1 large, 2 extra large.
     */
    private static final float[] FONT_SCALES = {1.0f, 1.15f, 1.3f};

    /**
     * From API 26 returns a new context carrying the configuration (activities attach it as their
     * base); below that the context's own resources are updated in place and it is returned.
     */
    public static Context initAppUiMode(Context context) {
        OsDensityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;

        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());

        Locale locale = LocalConfigs.getLanguage(context);
        config.setLocale(locale);

        int night = LocalConfigs.SKIN_DARK.equals(LocalConfigs.getSkin(context))
                ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | night;

        int textSize = LocalConfigs.getTextSize(context);
        config.fontScale = textSize >= 0 && textSize < FONT_SCALES.length ? FONT_SCALES[textSize] : FONT_SCALES[0];

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.createConfigurationContext(config);
        }
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context;
    }
}
