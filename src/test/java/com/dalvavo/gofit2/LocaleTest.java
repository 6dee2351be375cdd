/*
 * Checks that the language index saved in SystemModel decides the locale a newly built screen
 * uses, and so the texts it shows. screenIn() stores the index first and only then builds
 * StepsHistoryActivity. Both languages are checked in one test, on two separate screens.
 */
package com.dalvavo.gofit2;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.STEPS.steps_history.StepsHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

/**
 * The language stored by Settings (SystemModel.SetLanguage) reaches a screen through the
 * locale wrapper; the screen then shows the app's zh-TW texts (values-zh-rTW).
 */
@RunWith(RobolectricTestRunner.class)
public class LocaleTest {

    private static StepsHistoryActivity screenIn(int language) {
        // Reuses the stored SystemModel when there is one, so both calls in the test change the
        // same settings record.
        SystemModel model = SystemModel.GetDefault() != null ? SystemModel.GetDefault() : new SystemModel();
        model.SetLanguage(language);
        model.save();
        // The screen is built after the save, so the language it reads at creation is the one just
        // stored.
        return Robolectric.buildActivity(StepsHistoryActivity.class).setup().get();
    }

    @Test
    public void languageSettingSwitchesScreenLocale() {
        TestApp.user("locale@mail.example", UserModel.ACCOUNT_STATE_OK, true);

        // Index 1 maps to zh-TW, the second language entry also used in SettingsTest.
        StepsHistoryActivity zh = screenIn(1);
        assertEquals(new Locale("zh", "TW"), zh.getResources().getConfiguration().getLocales().get(0));
        assertEquals("步數", ((TextView) zh.findViewById(R.id.tooltitle)).getText().toString());
        assertEquals("日", ((TabLayout) zh.findViewById(R.id.tabs)).getTabAt(0).getText().toString());

        // A new screen is built for index 0, because the zh screen keeps the locale it was created
        // with.
        StepsHistoryActivity en = screenIn(0);
        assertEquals(new Locale("en"), en.getResources().getConfiguration().getLocales().get(0));
        assertEquals("Steps", ((TextView) en.findViewById(R.id.tooltitle)).getText().toString());
        assertEquals("Day", ((TabLayout) en.findViewById(R.id.tabs)).getTabAt(0).getText().toString());
    }
}
