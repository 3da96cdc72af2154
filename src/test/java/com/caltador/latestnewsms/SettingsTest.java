/*
 * Checks the settings round trip through AppData. A fresh install must return the same values as a
 * new SettingsModel, and every field written by saveSettings must come back from a later
 * loadSettings in a separate object.
 */
package com.caltador.latestnewsms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.caltador.latestnewsms.models.SettingsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void freshInstallGivesDefaultsAndSavedSettingsComeBack() {
        AppData app = (AppData) RuntimeEnvironment.getApplication();
        // On a fresh install nothing is stored yet, so the loaded values can only come from the
        // defaults that a plain new SettingsModel also holds.
        SettingsModel fresh = app.loadSettings(true);
        SettingsModel defaults = new SettingsModel();
        assertEquals(defaults.getLanguage(), fresh.getLanguage());
        assertEquals(defaults.getTheme(), fresh.getTheme());
        assertEquals(defaults.getTextSize(), fresh.getTextSize());
        assertEquals(defaults.getLoadImages(), fresh.getLoadImages());

        SettingsModel changed = new SettingsModel();
        changed.setLanguage("2");
        changed.setFamilyFilter(SettingsModel.NSFW);
        changed.setPurity(0);
        changed.setTheme(SettingsModel.THEME_DARK);
        changed.setSort(5);
        changed.setTextAlign(SettingsModel.ALIGN_RIGHT);
        changed.setTextStyle(SettingsModel.STYLE_BOLD_ITALIC);
        changed.setTextSize(22);
        changed.setAutoRead(SettingsModel.AUTOREAD_VIEWED);
        changed.setAutoExpand(SettingsModel.ENABLED);
        changed.setAnimation(SettingsModel.DISABLED);
        changed.setNavBar(SettingsModel.ENABLED);
        changed.setDefaultGroup(3);
        changed.setLoadImages(SettingsModel.DISABLED);
        changed.setFullscreenMode(SettingsModel.ENABLED);
        app.saveSettings(changed);

        SettingsModel loaded = app.loadSettings(true);
        // A different instance proves the values were read back from storage rather than handed
        // back from the object that was just saved.
        assertNotSame(changed, loaded);
        // The language is a string, so it is checked on its own, outside the int array.
        assertEquals("2", loaded.getLanguage());
        // The expected numbers follow the getter order of the actual array below. Setters given
        // named constants are compared with plain numbers, so this assertion also fixes those
        // constants' values; changing one in SettingsModel breaks it.
        int[] expected = {0, 0, 0, 5, 2, 3, 22, 2, 1, 0, 1, 3, 0, 1};
        int[] actual = {loaded.getFamilyFilter(), loaded.getPurity(), loaded.getTheme(), loaded.getSort(),
                loaded.getTextAlign(), loaded.getTextStyle(), loaded.getTextSize(), loaded.getAutoRead(),
                loaded.getAutoExpand(), loaded.getAnimation(), loaded.getNavBar(), loaded.getDefaultGroup(),
                loaded.getLoadImages(), loaded.getFullscreenMode()};
        assertArrayEquals(expected, actual);
    }
}
