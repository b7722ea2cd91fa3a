/*
 * Robolectric tests of the sign-in screen, run against the test site reached through Site. Each
 * test fills the three fields and clicks sign-in through signIn. It then checks the field errors,
 * the snackbar, the saved "settings" preferences or the next started activity. Answers from the
 * site arrive later, so tests wait on a condition with Site.waitFor before they assert.
 */
package ru.elvetor.wpac.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.elvetor.wpac.Activities.Auth.AuthActivity;
import ru.elvetor.wpac.R;
import ru.elvetor.wpac.Site;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets a fresh activity
     * and fresh preferences, and errors or dialogs do not carry over.
     */
    private final AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
    private final SharedPreferences settings = auth.getSharedPreferences("settings", Context.MODE_PRIVATE);

    /**
     * Sets all three fields before the click, so each call replaces whatever an earlier call
     * typed.
     */
    private void signIn(String siteHost, String username, String password) {
        ((EditText) auth.findViewById(R.id.siteHost)).setText(siteHost);
        ((EditText) auth.findViewById(R.id.username)).setText(username);
        ((EditText) auth.findViewById(R.id.password)).setText(password);
        auth.findViewById(R.id.signIn).performClick();
    }

    /**
     * Returns the error text set on the given field, or null when it has none.
     */
    private CharSequence error(int field) {
        return ((EditText) auth.findViewById(field)).getError();
    }

    @Test
    public void acceptedSignInSavesTheUserAndOpensMain() {
        // The trailing slash is typed on purpose: the assertion below expects site_host to be
        // saved without it.
        signIn(Site.url() + "/", "admin", Site.password());
        Site.waitFor(() -> shadowOf(auth).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Site.url(), settings.getString("site_host", null));
        assertEquals(Site.credentials(), settings.getString("auth_credentials", null));
        // The id, name, email and avatar come from the site's answer about the signed-in user, so
        // they must match the site's seeded admin.
        assertEquals(1, settings.getInt("userId", 0));
        assertEquals("Site Admin", settings.getString("userName", null));
        assertEquals("admin@example.com", settings.getString("userEmail", null));
        assertEquals(Site.url() + "/wp-content/avatar.png", settings.getString("userAvatar", null));
    }

    @Test
    public void anEmptyFieldIsRequiredAndNothingIsSent() {
        String required = auth.getString(R.string.required_field);
        // Each call leaves one field empty. The second call also shows that the site field's error
        // is cleared once that field is filled.
        signIn("", "admin", "x");
        assertEquals(required, error(R.id.siteHost));
        signIn(Site.url(), "", "x");
        assertEquals(required, error(R.id.username));
        assertNull(error(R.id.siteHost));
        signIn(Site.url(), "admin", "");
        assertEquals(required, error(R.id.password));
        // No dialog at all means an empty field stops sign-in before anything else happens.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aSiteWithoutProtocolIsRefused() {
        signIn("127.0.0.1:8765", "admin", "x");
        assertEquals(auth.getString(R.string.no_protocol_entered), error(R.id.siteHost));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rejectedCredentialsShowTheAnswerAndKeepTheForm() {
        signIn(Site.url(), "admin", "wrong password");
        Site.waitFor(() -> Site.snackbar(auth) != null);

        // The snackbar carries the HTTP status of the refusal, and the button stays clickable so
        // the user can try again.
        assertTrue(Site.snackbar(auth).contains("code=401"));
        assertNull(shadowOf(auth).getNextStartedActivity());
        assertFalse(settings.contains("auth_credentials"));
        assertTrue(auth.findViewById(R.id.signIn).isClickable());
    }

    @Test
    public void anUnreachableSiteShowsAnErrorOrNoInternet() {
        // With a network present, an address nobody answers on gives the generic error.
        signIn("http://127.0.0.1:9", "admin", "x");
        Site.waitFor(() -> Site.snackbar(auth) != null);
        assertEquals(auth.getString(R.string.unknown_error), Site.snackbar(auth));

        // Removing the active network makes the same attempt report that there is no internet
        // connection instead.
        shadowOf((ConnectivityManager) auth.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signIn("http://127.0.0.1:9", "admin", "x");
        Site.waitFor(() -> auth.getString(R.string.no_internet_connection).equals(Site.snackbar(auth)));
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    @Test
    public void needHelpShowsTheSiteRequirements() {
        auth.findViewById(R.id.needHelp).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertTrue(dialog.isShowing());
        // The dialog's message view must hold exactly the site_requirements string.
        assertEquals(auth.getString(R.string.site_requirements), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
