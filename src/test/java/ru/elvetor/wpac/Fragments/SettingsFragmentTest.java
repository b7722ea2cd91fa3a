/*
 * Robolectric tests for the settings screen reached through MainActivity's bottom navigation.
 * openSettings signs in, waits for the first fragment in frameLayout, then selects the settings
 * tab and waits for the profile card. Tests check the signed-in user shown, that sign-out clears
 * the stored site and credentials and goes to AuthActivity, and the two cards that open the
 * browser.
 */
package ru.elvetor.wpac.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.BottomNavigationView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.elvetor.wpac.Activities.Auth.AuthActivity;
import ru.elvetor.wpac.Activities.MainActivity;
import ru.elvetor.wpac.R;
import ru.elvetor.wpac.Site;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private MainActivity main;

    @Before
    public void openSettings() {
        Site.signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab is only switched once the starting fragment is in place.
        Site.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) != null);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        Site.waitFor(() -> main.findViewById(R.id.profile) != null);
    }

    @Test
    public void showsTheSignedInUser() {
        assertEquals("Site Admin", ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertEquals("admin@example.com", ((TextView) main.findViewById(R.id.email)).getText().toString());
        Site.waitFor(() -> ((ImageView) main.findViewById(R.id.avatar)).getDrawable() != null);
    }

    @Test
    public void theProfileCardSignsOut() {
        main.findViewById(R.id.profile).performClick();
        // After the profile tap, the "settings" preferences must hold neither the site host nor
        // the credentials. AuthActivity must be started and main must be finishing.
        SharedPreferences settings = main.getSharedPreferences("settings", Context.MODE_PRIVATE);

        assertFalse(settings.contains("site_host"));
        assertFalse(settings.contains("auth_credentials"));
        assertEquals(AuthActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theSupportAndSiteCardsOpenTheBrowser() {
        main.findViewById(R.id.support).performClick();
        Intent support = shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.site).performClick();
        Intent site = shadowOf(main).getNextStartedActivity();

        // Both cards start ACTION_VIEW with a fixed URL, and each intent is taken right after its
        // own click.
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals("https://vk.com/example_user", support.getDataString());
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://app-site.example", site.getDataString());
    }
}
