/*
 * Reads the language tag from AppPrefs and picks that locale or the system's. It sets the locale
 * as the JVM default, then updates the given context's resources so their later string lookups use
 * it.
 */
package wallboard.core.app.base.common.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import wallboard.core.app.base.common.preferences.AppPrefs;

/**
 * Applies the language chosen in the settings; an empty choice applies the system's.
 */
public class LocaleHelper {

    public static void apply(Context context) {
        String language = AppPrefs.getInstance(context).getLanguage();
        Locale locale = language.isEmpty() ? Resources.getSystem().getConfiguration().locale
                : Locale.forLanguageTag(language);
        Locale.setDefault(locale);
        // Copies the current configuration so that only the locale changes. Display metrics are
        // passed unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }
}
