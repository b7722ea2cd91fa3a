/*
 * Robolectric tests of the post screen. It is opened either with every field in extras, or with
 * only an id and "updated", as the editor does after saving, in which case it fetches the post.
 * The tests check the shown title, web content, author, date and time, and the menu actions:
 * browser, copy link, edit and up. Delete tests confirm or cancel the dialog against the test
 * site, each on a post it creates and force-deletes itself.
 */
package ru.elvetor.wpac.Activities.Posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.elvetor.wpac.Activities.MainActivity;
import ru.elvetor.wpac.R;
import ru.elvetor.wpac.Site;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {

    /** Updated, the screen gets only the id, as the editor opens it after saving. */
    private static PostActivity open(int id, boolean updated) {
        // Signing in first gives the screen saved credentials to reach the site with.
        Site.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostActivity.class)
                .putExtra("id", id)
                .putExtra("updated", updated);
        // Only a screen that is not updated gets the display fields; an updated one must fetch
        // them itself.
        if (!updated) {
            intent.putExtra("title", "A title")
                    .putExtra("content", "<p>Some content</p>")
                    .putExtra("author", "An Author")
                    .putExtra("date", "01.02.2026")
                    .putExtra("time", "10:20")
                    .putExtra("link", "http://127.0.0.1/a-title/");
        }
        return Robolectric.buildActivity(PostActivity.class, intent).setup().get();
    }

    private static String text(PostActivity post, int id) {
        return Site.text(post.getWindow().getDecorView(), id);
    }

    /**
     * Returns the HTML last loaded into the web view, ignoring the base URL it was loaded with.
     */
    private static String webContent(PostActivity post) {
        return shadowOf((WebView) post.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Creates a published post through the REST API and returns its id, so each delete test works
     * on a post of its own.
     */
    private static int newPost() {
        return Site.rest("POST", "posts", "{\"title\":\"To trash\",\"content\":\"Soon gone\",\"status\":\"publish\"}")
                .getAsJsonObject().get("id").getAsInt();
    }

    private static String status(int id) {
        return Site.item("posts/" + id).get("status").getAsString();
    }

    /**
     * Picks the delete menu item, then presses the given button of the confirmation dialog.
     */
    private static void delete(PostActivity post, int button) {
        shadowOf(post).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void showsThePostFromItsExtras() {
        PostActivity post = open(5, false);

        assertEquals("A title", post.getSupportActionBar().getTitle());
        // The content is loaded with the web_view_styles string placed in front of it.
        assertEquals(post.getString(R.string.web_view_styles) + "<p>Some content</p>", webContent(post));
        assertEquals("An Author", text(post, R.id.author));
        assertEquals("01.02.2026", text(post, R.id.date));
        assertEquals("10:20", text(post, R.id.time));
    }

    @Test
    public void anUpdatedPostIsFetchedAgainByIdWithItsLink() {
        JsonObject featured = Site.featuredPost();
        PostActivity post = open(featured.get("id").getAsInt(), true);
        // The title is fetched, so the test waits for it. The expected title has a plain &, so the
        // fetched title must be shown decoded.
        Site.waitFor(() -> "Seeded post 14 & its feature".equals(post.getSupportActionBar().getTitle()));

        assertTrue(webContent(post).endsWith("<p>Body of seeded post 14.</p>"));
        assertEquals("Arthur Author", text(post, R.id.author));
        // A fetched post's date and time must be shown as dd.MM.yyyy and HH:mm, as these patterns
        // require.
        assertTrue(text(post, R.id.date).matches("\\d\\d\\.\\d\\d\\.\\d{4}"));
        assertTrue(text(post, R.id.time).matches("\\d\\d:\\d\\d"));
        shadowOf(post).clickMenuItem(R.id.open_in_browser);
        // The browser must get the link of the fetched post, not a link from extras.
        assertEquals(featured.get("link").getAsString(), shadowOf(post).getNextStartedActivity().getDataString());
    }

    @Test
    public void theMenuOpensTheBrowserCopiesTheLinkAndEdits() {
        PostActivity post = open(5, false);

        shadowOf(post).clickMenuItem(R.id.open_in_browser);
        Intent browser = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/a-title/", browser.getDataString());

        shadowOf(post).clickMenuItem(R.id.copy_link);
        ClipboardManager clipboard = (ClipboardManager) post.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/a-title/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying the link also shows the link_copied snackbar.
        Site.waitFor(() -> post.getString(R.string.link_copied).equals(Site.snackbar(post)));

        shadowOf(post).clickMenuItem(R.id.edit);
        Intent editor = shadowOf(post).getNextStartedActivity();
        assertEquals(PostEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor is opened with this post's id, so it loads the post for editing.
        assertEquals(5, editor.getIntExtra("id", -1));

        shadowOf(post).clickMenuItem(android.R.id.home);
        // The up arrow finishes the screen.
        assertTrue(post.isFinishing());
    }

    @Test
    public void aConfirmedDeleteTrashesThePostAndGoesBackToMain() {
        int id = newPost();
        PostActivity post = open(id, false);
        delete(post, DialogInterface.BUTTON_POSITIVE);
        Site.waitFor(() -> shadowOf(post).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        // Deleting moves the post to the trash, so the post still exists afterwards.
        assertEquals("trash", status(id));
        // force=true removes the trashed post for good, leaving the site as it was.
        Site.rest("DELETE", "posts/" + id + "?force=true", null);
    }

    @Test
    public void aCancelledDeleteKeepsThePost() {
        int id = newPost();
        PostActivity post = open(id, false);
        delete(post, DialogInterface.BUTTON_NEGATIVE);
        // Lets a second pass, so a delete sent by mistake would have time to reach the site before
        // the status is checked.
        Site.aSecondLater();

        assertNull(shadowOf(post).getNextStartedActivity());
        assertEquals("publish", status(id));
        Site.rest("DELETE", "posts/" + id + "?force=true", null);
    }
}
