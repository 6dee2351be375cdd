package com.dalvavo.gofit2;

import android.support.v7.widget.Toolbar;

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
 * Issue 4: the language stored by Settings (SystemModel.SetLanguage) reaches a screen through the
 * locale wrapper. The app has no zh-TW texts of its own (only values/), so the screen's text read
 * here is the support library's up-button description, which has a zh-TW translation.
 */
@RunWith(RobolectricTestRunner.class)
public class LocaleTest {

    private static StepsHistoryActivity screenIn(int language) {
        SystemModel model = SystemModel.GetDefault() != null ? SystemModel.GetDefault() : new SystemModel();
        model.SetLanguage(language);
        model.save();
        return Robolectric.buildActivity(StepsHistoryActivity.class).setup().get();
    }

    @Test
    public void languageSettingSwitchesScreenLocale() {
        TestApp.user("locale@mail.example", UserModel.ACCOUNT_STATE_OK, true);

        StepsHistoryActivity zh = screenIn(1);
        assertEquals(new Locale("zh", "TW"), zh.getResources().getConfiguration().getLocales().get(0));
        assertEquals("向上瀏覽", ((Toolbar) zh.findViewById(R.id.toolbar)).getNavigationContentDescription().toString());

        StepsHistoryActivity en = screenIn(0);
        assertEquals(new Locale("en"), en.getResources().getConfiguration().getLocales().get(0));
        assertEquals(en.getString(R.string.steps), zh.getString(R.string.steps));   // no zh-TW texts of the app's own
    }
}
