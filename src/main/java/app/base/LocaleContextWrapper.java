/*
 * Applies a chosen language to a context's resources and then wraps the context. wrap changes the
 * process default locale and updates the resources' configuration in place; it returns a new
 * wrapper around the original context in every case.
 */
package app.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static Locale getLocale(Configuration config) {
        return config.getLocales().get(0);
    }

    public static void setLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
    }

    public static ContextWrapper wrap(Context context, String language) {
        Configuration config = context.getResources().getConfiguration();
        Locale currentLocale = getLocale(config);

        // An empty language keeps the current locale, and so does a language equal to the first
        // locale's language, e.g. "fr" when French is already first skips the update.
        if(!language.equals("") && !currentLocale.getLanguage().equals(language)) {
            Locale mLocale = new Locale(language);
            Locale.setDefault(mLocale);

            setLocale(config, mLocale);

            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }

        return new LocaleContextWrapper(context);
    }

}
