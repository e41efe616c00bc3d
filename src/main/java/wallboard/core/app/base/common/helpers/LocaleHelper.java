package wallboard.core.app.base.common.helpers;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import wallboard.core.app.base.common.preferences.AppPrefs;

/**
 * Applies the language chosen in the settings; an empty choice keeps the system's.
 */
public class LocaleHelper {

    public static void apply(Context context) {
        String language = AppPrefs.getInstance(context).getLanguage();
        if (language.isEmpty()) return;
        Locale locale = Locale.forLanguageTag(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }
}
