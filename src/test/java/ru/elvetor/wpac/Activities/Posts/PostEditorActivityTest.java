/*
 * Robolectric tests of the post editor against the test site. They cover creating and publishing,
 * refusing empty fields, loading and updating a post, a failed load, switching between visual and
 * HTML source, waiting on photo uploads, and the gallery and camera buttons. open passes an "id"
 * extra only when editing, and submit presses the toolbar's submit item. opened waits for the post
 * screen the editor starts after saving, checks it is flagged updated and that the editor
 * finishes, and returns its id.
 */
package ru.elvetor.wpac.Activities.Posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.time.Duration;

import ru.elvetor.wpac.R;
import ru.elvetor.wpac.Site;

@RunWith(RobolectricTestRunner.class)
public class PostEditorActivityTest {

    private static PostEditorActivity open(Integer id) {
        Site.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostEditorActivity.class);
        // Without an id the editor starts a new post.
        if (id != null) {
            intent.putExtra("id", id);
        }
        return Robolectric.buildActivity(PostEditorActivity.class, intent).setup().get();
    }

    private static EditText field(PostEditorActivity editor, int id) {
        return editor.findViewById(id);
    }

    private static void submit(PostEditorActivity editor) {
        Site.aSecondLater();
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.submit, 0);
    }

    /** The id of the post whose screen the editor opened, fetched again. */
    private static int opened(PostEditorActivity editor) {
        Site.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("updated", false));
        assertTrue(editor.isFinishing());
        // -1 means the extra was missing, which then fails the caller's checks.
        return intent.getIntExtra("id", -1);
    }

    private static JsonObject post(int id) {
        return Site.item("posts/" + id);
    }

    /**
     * The tests treat the first child of the formatting toolbar as the HTML toggle, so moving that
     * button breaks them.
     */
    private static void htmlButton(PostEditorActivity editor) {
        ((ViewGroup) editor.findViewById(R.id.formatting_toolbar)).getChildAt(0).performClick();
    }

    @Test
    public void createPublishesThePostAndOpensIt() {
        PostEditorActivity editor = open(null);
        field(editor, R.id.title).setText("Written in the app");
        field(editor, R.id.visual).setText("Fresh words");
        submit(editor);
        JsonObject post = post(opened(editor));

        assertEquals("Written in the app", post.getAsJsonObject("title").get("raw").getAsString());
        // The visual text is saved inside a paragraph that may carry attributes, so only the text
        // and its closing tag are matched.
        assertTrue(post.getAsJsonObject("content").get("raw").getAsString().contains(">Fresh words</p>"));
        assertEquals("publish", post.get("status").getAsString());
        // Removes the created post for good, so runs do not pile up posts.
        Site.rest("DELETE", "posts/" + post.get("id").getAsInt() + "?force=true", null);
    }

    @Test
    public void anEmptyTitleOrContentIsRefused() {
        PostEditorActivity editor = open(null);
        field(editor, R.id.visual).setText("Words without a title");
        submit(editor);
        // Content without a title is refused with error_incorrect_data.
        Site.waitFor(() -> editor.getString(R.string.error_incorrect_data).equals(Site.snackbar(editor)));

        field(editor, R.id.title).setText("A title without words");
        field(editor, R.id.visual).setText("");
        submit(editor);
        // Waits a second, then checks that the refusal message is still shown and that no post
        // screen was opened.
        Site.aSecondLater();
        assertEquals(editor.getString(R.string.error_incorrect_data), Site.snackbar(editor));
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void editLoadsThePostAndUpdatesIt() {
        int id = Site.rest("POST", "posts", "{\"title\":\"Jam jars & labels\",\"content\":\"<p>Old words</p>\",\"status\":\"publish\"}")
                .getAsJsonObject().get("id").getAsInt();
        PostEditorActivity editor = open(id);
        // The post loads later, so the test waits for its title; the & must arrive as typed.
        Site.waitFor(() -> field(editor, R.id.title).getText().toString().equals("Jam jars & labels"));
        // Trimmed, since the visual field may add whitespace around the paragraph's text.
        assertEquals("Old words", field(editor, R.id.visual).getText().toString().trim());

        field(editor, R.id.title).setText("After");
        submit(editor);

        assertEquals(id, opened(editor));
        assertEquals("After", post(id).getAsJsonObject("title").get("raw").getAsString());
        Site.rest("DELETE", "posts/" + id + "?force=true", null);
    }

    @Test
    public void aPostThatCannotBeLoadedSaysSoAndFreesTheEditor() {
        // An id with no post behind it: loading must fail with a snackbar and leave no dialog
        // showing.
        PostEditorActivity editor = open(999999);
        Site.waitFor(() -> Site.snackbar(editor) != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theHtmlButtonShowsTheSourceAndBack() {
        PostEditorActivity editor = open(null);
        field(editor, R.id.visual).setText("Round trip");

        htmlButton(editor);
        assertEquals(View.VISIBLE, field(editor, R.id.source).getVisibility());
        assertEquals(View.GONE, field(editor, R.id.visual).getVisibility());
        // The pattern allows attributes on the paragraph and whitespace after it.
        assertTrue(field(editor, R.id.source).getText().toString().matches("<p[^>]*>Round trip</p>\\s*"));

        htmlButton(editor);
        assertEquals(View.VISIBLE, field(editor, R.id.visual).getVisibility());
        assertEquals("Round trip", field(editor, R.id.visual).getText().toString().trim());
    }

    /**
     * Serves a drawable from the project as the photo's bytes, then hands the editor a picker
     * result under request code 2003.
     */
    private static void pickPhoto(PostEditorActivity editor, Uri photo) throws Exception {
        shadowOf(editor.getContentResolver()).registerInputStream(photo,
                new FileInputStream("src/main/res/drawable/baseline_arrow_back_24.png"));
        editor.onActivityResult(2003, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** Each picked photo uploads for eight seconds of its own, also when a second one starts. */
    @Test
    public void theHtmlButtonWaitsWhilePickedPhotosUpload() throws Exception {
        PostEditorActivity editor = open(null);
        pickPhoto(editor, Uri.parse("content://photos/1"));

        htmlButton(editor);
        Site.waitFor(() -> editor.getString(R.string.media_upload_dialog_message).equals(Site.snackbar(editor)));
        // The source view stays hidden while an upload runs.
        assertEquals(View.GONE, field(editor, R.id.source).getVisibility());

        // After seven seconds the first photo is still uploading. The second starts then, and
        // eight more seconds cover both its own upload (ending at 15) and the rest of the first
        // (ending at 8).
        shadowOf(editor.getMainLooper()).idleFor(Duration.ofSeconds(7));
        pickPhoto(editor, Uri.parse("content://photos/2"));
        shadowOf(editor.getMainLooper()).idleFor(Duration.ofSeconds(8));
        htmlButton(editor);
        assertEquals(View.VISIBLE, field(editor, R.id.source).getVisibility());
        // Both photos appear in the source as img tags pointing at their content URIs.
        assertTrue(field(editor, R.id.source).getText().toString().contains("<img src=\"content://photos/1\""));
        assertTrue(field(editor, R.id.source).getText().toString().contains("<img src=\"content://photos/2\""));
    }

    @Test
    public void theGalleryAndCameraButtonsSayUploadingIsNotAvailable() {
        PostEditorActivity editor = open(null);
        String message = editor.getString(R.string.uploading_files_not_yet_available);

        editor.findViewById(R.id.media_bar_button_gallery).performClick();
        Site.waitFor(() -> message.equals(Site.snackbar(editor)));
        // Waits for the first snackbar to go, so the next message must come from the camera
        // button.
        Site.waitFor(() -> Site.snackbar(editor) == null);
        editor.findViewById(R.id.media_bar_button_camera).performClick();
        Site.waitFor(() -> message.equals(Site.snackbar(editor)));
    }
}
