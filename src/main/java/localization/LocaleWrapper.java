/*
 * wrap copies the context's current Configuration and sets both its primary locale and a one-entry
 * locale list to the given locale. It then wraps the context created from that copy, leaving the
 * passed context's own configuration untouched.
 */
package localization;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.LocaleList;

import java.util.Locale;

/**
 * A context whose resources resolve in the given locale, for attachBaseContext.
 */
public class LocaleWrapper extends ContextWrapper {

    public LocaleWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        return new LocaleWrapper(context.createConfigurationContext(configuration));
    }
}
