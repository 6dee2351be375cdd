package com.dalvavo.gofit2.Utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a screen a context whose resources use the chosen locale, so the language stored in
 * SystemModel applies to every text the screen reads.
 */
public class ConfigurationWrapper {

    public static Context wrapLocale(Context context, Locale locale) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
