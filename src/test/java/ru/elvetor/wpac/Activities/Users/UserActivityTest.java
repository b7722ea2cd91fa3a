/*
 * Robolectric tests for UserActivity: each builds the screen from an intent carrying a user's
 * extras, then checks its posts list, its text views and the intents its clicks start. screen()
 * only builds the activity, while open() also signs in and waits until the posts list has laid-out
 * rows. loading, posts and text read views by id so that the tests can poll them. Tests lean on
 * Site for sign-in, user ids, the refresh gesture and a failing connection. hangingUp is called
 * before the screen is built.
 */
package ru.elvetor.wpac.Activities.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.elvetor.wpac.Activities.Posts.PostActivity;
import ru.elvetor.wpac.R;
import ru.elvetor.wpac.Site;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    /** A user's screen with the extras the users list gives. */
    private static UserActivity screen(int id, String role, String name, String email, String biography) {
        // The avatar extra is built from Site.url(), so the image path points at the same site the
        // tests sign in to.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class)
                .putExtra("id", id)
                .putExtra("avatar", Site.url() + "/wp-content/avatar.png")
                .putExtra("role", role)
                .putExtra("name", name)
                .putExtra("email", email)
                .putExtra("biography", biography);
        // setup() drives the activity through create, start and resume, so the view tree exists
        // when get() returns. The posts still arrive later, which is why callers wait.
        return Robolectric.buildActivity(UserActivity.class, intent).setup().get();
    }

    /** The screen of Arthur Author, with his posts loaded. */
    private static UserActivity open(String role, String biography) {
        // Sign-in comes before screen() because the activity is built there and the wait below
        // only passes once the user's posts have arrived.
        Site.signIn();
        UserActivity user = screen(Site.userId("arthur"), role, "Arthur Author", "arthur@example.com", biography);
        // getChildCount counts rows already laid out, not adapter items, so this also waits for
        // the RecyclerView to lay them out.
        Site.waitFor(() -> posts(user).getChildCount() > 0);
        return user;
    }

    /**
     * The swipe layout's refreshing flag serves as the loading state, so a test can see that a
     * load ended, including one that failed.
     */
    private static boolean loading(UserActivity user) {
        return ((SwipeRefreshLayout) user.findViewById(R.id.layout)).isRefreshing();
    }

    private static RecyclerView posts(UserActivity user) {
        return user.findViewById(R.id.recyclerView);
    }

    private static TextView text(UserActivity user, int id) {
        return user.findViewById(id);
    }

    @Test
    public void showsOnlyThePostsOfThatUserAndRefreshes() {
        UserActivity user = open("author", "Writes about the garden.");
        RecyclerView posts = posts(user);
        // The seeded user has seven posts. The loop checks that every row belongs to that author
        // and to no one else.
        assertEquals(7, posts.getAdapter().getItemCount());
        for (int position = 0; position < 7; position++) {
            assertEquals("Arthur Author", Site.text(Site.row(posts, position).itemView, R.id.author));
        }
        // A non-empty biography keeps WRAP_CONTENT height. The empty-biography test below expects
        // a height of 0 instead.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, text(user, R.id.biography).getLayoutParams().height);

        // A refresh empties the adapter at once (count 0), then refills it to the same 7 posts.
        Site.refresh(user.findViewById(R.id.layout));
        assertEquals(0, posts.getAdapter().getItemCount());
        Site.waitFor(() -> posts.getAdapter().getItemCount() == 7);
    }

    @Test
    public void anUpdatedUserIsFetchedAndShown() {
        Site.signIn();
        // Only id and "updated" are passed, so role, name, email and biography must be fetched by
        // the screen itself. The role "author" is shown as "Author".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("id", Site.userId("arthur")).putExtra("updated", true);
        UserActivity user = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        Site.waitFor(() -> posts(user).getAdapter().getItemCount() == 7);
        assertEquals("Author", text(user, R.id.role).getText().toString());
        assertEquals("Arthur Author", text(user, R.id.name).getText().toString());
        assertEquals("arthur@example.com", text(user, R.id.email).getText().toString());
        assertEquals("Writes about the garden.", text(user, R.id.biography).getText().toString());
        // The avatar image loads asynchronously, so the test waits for a drawable instead of
        // asserting at once.
        Site.waitFor(() -> ((ImageView) user.findViewById(R.id.avatar)).getDrawable() != null);
    }

    /** A second user's screen, of a user with no posts, leaves the first one's next page as it was. */
    @Test
    public void eachScreenKeepsItsOwnPages() {
        UserActivity arthur = open("author", "");
        // The second screen is of a user with no posts. The test waits until its load ends before
        // touching the first screen.
        UserActivity other = screen(Site.userId("reader1"), "subscriber", "Reader 1", "reader1@example.com", "");
        Site.waitFor(() -> !loading(other));

        // The large scroll goes past the end so the first screen asks for its next page. That page
        // still yields 7 items in all.
        posts(arthur).scrollBy(0, 100000);
        assertTrue(loading(arthur));
        Site.waitFor(() -> !loading(arthur));
        assertEquals(7, posts(arthur).getAdapter().getItemCount());
    }

    @Test
    public void aFailedLoadStopsTheSpinner() {
        Site.signIn();
        // The failing connection is set up before the screen is built so that its first load
        // fails.
        Site.hangingUp();
        UserActivity user = screen(1, "administrator", "Site Admin", "admin@example.com", "");
        Site.waitFor(() -> !loading(user));
        assertEquals(0, posts(user).getAdapter().getItemCount());
    }

    @Test
    public void anUnknownRoleAndAnEmptyBiographyKeepTheirViewsAsLaidOut() {
        // A role the screen does not know gives empty role text. An empty biography collapses its
        // view to height 0.
        UserActivity user = open("shop_manager", "");
        assertEquals("", text(user, R.id.role).getText().toString());
        assertEquals("", text(user, R.id.biography).getText().toString());
        assertEquals(0, text(user, R.id.biography).getLayoutParams().height);
    }

    @Test
    public void theEmailAndThePostsAreLinks() {
        UserActivity user = open("author", "");
        Site.aSecondLater();
        text(user, R.id.email).performClick();
        // The email click starts a chooser that wraps an ACTION_SENDTO intent. The scheme-specific
        // part of that intent's mailto URI is the address.
        Intent chooser = shadowOf(user).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("arthur@example.com", mail.getData().getSchemeSpecificPart());

        // Tapping the first post row starts PostActivity, and the author travels as a string
        // extra.
        Site.row(posts(user), 0).itemView.performClick();
        Intent post = shadowOf(user).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("Arthur Author", post.getStringExtra("author"));
    }
}
