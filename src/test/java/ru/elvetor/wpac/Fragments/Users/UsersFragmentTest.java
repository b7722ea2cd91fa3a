/*
 * Robolectric tests of the users list that MainActivity shows when its intent carries the extra
 * "fragment" set to "users", run against the local site through Site's helpers. Before each test
 * the preferences are set as for a signed-in admin, the activity is built, and the main looper
 * runs until the RecyclerView exists and has rows; every test then works on that shared list
 * field. Rows are found by the text of their username view, and since the app loads
 * asynchronously, each check on loaded data goes through Site.waitFor.
 */
package ru.elvetor.wpac.Fragments.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.elvetor.wpac.Activities.MainActivity;
import ru.elvetor.wpac.Activities.Users.UserActivity;
import ru.elvetor.wpac.R;
import ru.elvetor.wpac.Site;

@RunWith(RobolectricTestRunner.class)
public class UsersFragmentTest {
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void openUsers() {
        Site.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragment", "users");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The assignment sits inside the condition because the view may not exist yet on the first
        // passes; the wait ends once at least one row is laid out.
        Site.waitFor(() -> (list = main.findViewById(R.id.recyclerView)) != null && list.getChildCount() > 0);
    }

    /**
     * Site.find scrolls through the rows from position 0 until one shows the name, then Site.row
     * scrolls back to that position and returns its view.
     */
    private View row(String name) {
        return Site.row(list, Site.find(list, R.id.username, name)).itemView;
    }

    @Test
    public void listsTheUsersWithAvatarNameAndEmail() {
        View emma = row("Emma Editor");
        assertEquals("emma@example.com", Site.text(emma, R.id.email));
        // The avatar arrives after the row is bound, so its drawable is awaited rather than
        // asserted.
        Site.waitFor(() -> ((ImageView) emma.findViewById(R.id.userPhoto)).getDrawable() != null);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndRefreshStartsOver() {
        // The first page holds 10 users; scrolling far past the end asks for the next one, so the
        // count rises above 10.
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        Site.waitFor(() -> list.getAdapter().getItemCount() > 10);
        assertNotEquals(-1, Site.find(list, R.id.username, "Site Admin"));

        // A refresh empties the adapter at once, as the immediate count of 0 shows, and then only
        // the first page of 10 comes back.
        Site.refresh(main.findViewById(R.id.layout));
        assertEquals(0, list.getAdapter().getItemCount());
        Site.waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void aFailedLoadStopsTheSpinner() {
        // Every request now goes to a server that hangs up, so the reload fails, and the helper
        // has already waited for the spinner to stop.
        Site.refreshFailing(main.findViewById(R.id.layout));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void theSearchListsTheMatchingUsers() {
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // Passing false sets the text without submitting it, so the list changes through the
        // query-text listener alone.
        search.setQuery("arth", false);
        Site.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(0, Site.find(list, R.id.username, "Arthur Author"));

        search.setQuery("nobody by this name", false);
        Site.waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aTapOpensTheUserScreen() {
        View arthur = row("Arthur Author");
        // The one-second guard against double taps would otherwise swallow this click.
        Site.aSecondLater();
        arthur.performClick();
        // Robolectric records the started activity instead of running it, so the user screen is
        // built by hand from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());

        UserActivity user = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        assertEquals("Author", ((TextView) user.findViewById(R.id.role)).getText().toString());
        assertEquals("Arthur Author", ((TextView) user.findViewById(R.id.name)).getText().toString());
        assertEquals("arthur@example.com", ((TextView) user.findViewById(R.id.email)).getText().toString());
        assertEquals("Writes about the garden.", ((TextView) user.findViewById(R.id.biography)).getText().toString());
        Site.waitFor(() -> ((ImageView) user.findViewById(R.id.avatar)).getDrawable() != null);
    }
}
