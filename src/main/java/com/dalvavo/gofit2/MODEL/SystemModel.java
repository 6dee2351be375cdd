/*
 * Sugar ORM record of the app's chosen language and country, read from the first stored row.
 * GetLanguageIndex maps the setting to 1 for Chinese with country TW and 0 otherwise, matching
 * SetLanguage's inputs. GetLocale builds a Locale from the stored values, and when no language is
 * stored it takes the system locale and saves it.
 */
package com.dalvavo.gofit2.MODEL;

import android.content.Context;
import android.os.Build;

import com.orm.SugarRecord;

import java.util.List;
import java.util.Locale;

public class SystemModel extends SugarRecord {

    public String Language = "";
    public String Country = "";

    /**
     * Returns the first row listAll gives, or null when the table is empty; any further rows are
     * ignored.
     */
    public static SystemModel GetDefault() {
        SystemModel ret = null;

        List<SystemModel> list = SystemModel.listAll(SystemModel.class);
        if (list.size() > 0) {
            ret = list.get(0);
        }

        return ret;
    }

    /**
     * 1 selects zh with TW; any other number selects en with an empty country.
     */
    public void SetLanguage(int nLang) {
        if (nLang == 1) {
            Language = "zh";
            Country = "TW";
        } else {
            Language = "en";
            Country = "";
        }
    }

    /**
     * Calls GetDefault and reads its fields; a blank model (index 0) when no row exists.
     */
    public static int GetLanguageIndex() {
        SystemModel model = GetDefault();
        if (model == null) {
            model = new SystemModel();
        }

        // Accepts either the zh plus TW pair SetLanguage writes or the single string zh-rTW in
        // Language.
        if ((model.Language.equals("zh") && model.Country.equals("TW")) || model.Language.equals("zh-rTW")) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * An empty Language means nothing chosen, so the first system locale (getLocales on API 24 and
     * up, the older locale field below that) is copied into the model and saved, which inserts a
     * row when none existed. A stored language without a country gives a language-only Locale.
     */
    public static Locale GetLocale(Context context) {
        SystemModel model = GetDefault();
        if (model == null) {
            model = new SystemModel();
        }

        Locale l = null;

        if (model.Language.equals("")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                l = context.getResources().getConfiguration().getLocales().get(0);
            } else{
                l = context.getResources().getConfiguration().locale;
            }

            model.Language = l.getLanguage();
            model.Country = l.getCountry();
            model.save();

        } else if (model.Country.equals("")) {
            l = new Locale(model.Language);

        } else {
            l = new Locale(model.Language, model.Country);
        }

        return l;
    }
}
