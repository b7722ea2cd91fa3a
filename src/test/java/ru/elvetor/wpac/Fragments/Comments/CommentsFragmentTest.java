/*
 * Robolectric tests for the comments section that MainActivity opens with the "comments" fragment
 * extra, and for the CommentEditorActivity a row's menu starts. The section is a CommentsFragment
 * whose three tabs (all, pending, approved) are CommentsPageFragment children. Each test seeds
 * comments through the WordPress REST API with comment(), which records their ids in made so that
 * deleteWhatWasMade removes them after every test. openComments must run after seeding, since it
 * waits for every tab to show rows. list, row and menu then find views by tab and message text and
 * fire toolbar items, and answer presses a button on the latest dialog.
 */
package ru.elvetor.wpac.Fragments.Comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ru.elvetor.wpac.Activities.Comments.CommentEditorActivity;
import ru.elvetor.wpac.Activities.MainActivity;
import ru.elvetor.wpac.Activities.Posts.PostActivity;
import ru.elvetor.wpac.R;
import ru.elvetor.wpac.Site;

@RunWith(RobolectricTestRunner.class)
public class CommentsFragmentTest {
    /**
     * These positions are the tab order and also the values the pages carry under
     * ARG_TAB_POSITION.
     */
    private static final int ALL = 0, PENDING = 1, APPROVED = 2;

    /**
     * JUnit creates a fresh instance for each test method, so this list starts empty every time
     * and only holds that test's comments.
     */
    private final List<Integer> made = new ArrayList<>();
    private MainActivity main;
    private int post;

    @Before
    public void findThePost() {
        // findThePost runs before each test and fixes the post that every seeded comment goes on.
        post = Site.featuredPost().get("id").getAsInt();
    }

    @After
    public void deleteWhatWasMade() {
        for (int id : made) {
            // force=true asks WordPress to delete the comment outright instead of moving it to the
            // trash, so trashed or spammed test comments go too.
            Site.rest("DELETE", "comments/" + id + "?force=true", null);
        }
    }

    /** A comment made on the site, as a visitor's. */
    private int comment(String text, String status) {
        // The comment is posted as a visitor, with author_name and author_email and no user id.
        // status is "hold" or "approved" here.
        JsonObject comment = Site.rest("POST", "comments", "{\"post\":" + post + ",\"content\":\"" + text
                + "\",\"author_name\":\"Tess Tester\",\"author_email\":\"tess@example.com\",\"status\":\"" + status + "\"}").getAsJsonObject();
        // The id is recorded before it is returned, so cleanup covers the comment even if a later
        // assertion fails.
        made.add(comment.get("id").getAsInt());
        return comment.get("id").getAsInt();
    }

    private static String status(int id) {
        // Returns the site's raw status, for example "hold", "approved", "spam" or "trash", not
        // the label the app shows.
        return Site.item("comments/" + id).get("status").getAsString();
    }

    private void openComments() {
        Site.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragment", "comments");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Each tab is awaited in turn. position copies tab because a lambda may only capture an
        // effectively final variable.
        for (int tab = ALL; tab <= APPROVED; tab++) {
            int position = tab;
            Site.waitFor(() -> list(position) != null && list(position).getChildCount() > 0);
        }
    }

    private RecyclerView list(int tab) {
        CommentsFragment comments = (CommentsFragment) main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // list returns null until the fragment and its view exist, so wait conditions can call it
        // safely before the screen is ready.
        if (comments == null || comments.getView() == null) {
            return null;
        }
        // The page is chosen by its tab argument rather than by its place in the child fragment
        // manager's list.
        CommentsPageFragment page = (CommentsPageFragment) comments.getChildFragmentManager().getFragments().stream()
                .filter(fragment -> fragment.getArguments().getInt("ARG_TAB_POSITION") == tab).findFirst().orElse(null);
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.recyclerView);
    }

    private View row(int tab, String text) {
        // Site.find gives -1 when no row shows that message. The null that follows is what the
        // absence checks rely on.
        int position = Site.find(list(tab), R.id.message, text);
        return position == -1 ? null : Site.row(list(tab), position).itemView;
    }

    private static Toolbar menu(View row, int item) {
        Toolbar toolbar = row.findViewById(R.id.toolbar);
        // performIdentifierAction runs the item as if it were tapped. The flag 0 asks for no
        // special handling.
        toolbar.getMenu().performIdentifierAction(item, 0);
        return toolbar;
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void eachTabListsTheCommentsOfItsStatus() {
        comment("Held for a look", "hold");
        comment("Already approved", "approved");
        openComments();

        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("All", tabs.getTabAt(ALL).getText());
        assertEquals("Pending", tabs.getTabAt(PENDING).getText());
        assertEquals("Approved", tabs.getTabAt(APPROVED).getText());
        // Each status tab must list its own comment and must not list the other status's comment.
        assertTrue(row(PENDING, "Held for a look") != null && row(PENDING, "Already approved") == null);
        assertTrue(row(APPROVED, "Already approved") != null && row(APPROVED, "Held for a look") == null);

        View held = row(ALL, "Held for a look");
        assertEquals("Tess Tester", Site.text(held, R.id.username));
        assertEquals("tess@example.com", Site.text(held, R.id.email));
        // The date must read as dd.dd.dddd and the time as dd:dd, two digits each, with a
        // four-digit year.
        assertTrue(Site.text(held, R.id.date).matches("\\d\\d\\.\\d\\d\\.\\d{4}"));
        assertTrue(Site.text(held, R.id.time).matches("\\d\\d:\\d\\d"));
        // The post title is shown with "&" as plain text, not as an HTML entity.
        assertEquals("In response to Seeded post 14 & its feature", Site.text(held, R.id.inResponseTo));
        assertEquals("Pending", Site.text(held, R.id.status));
        Site.waitFor(() -> ((ImageView) held.findViewById(R.id.authorPhoto)).getDrawable() != null);
        View approved = row(ALL, "Already approved");
        assertEquals("Approved", Site.text(approved, R.id.status));
        // An approved row uses colorApproved, and its approve item offers the opposite action.
        assertEquals(ContextCompat.getColor(main, R.color.colorApproved), ((TextView) approved.findViewById(R.id.status)).getCurrentTextColor());
        assertEquals("Unapprove", ((Toolbar) approved.findViewById(R.id.toolbar)).getMenu().findItem(R.id.approve).getTitle());
    }

    @Test
    public void aTabLoadsTheNextPageOnScrollingAndStartsOverOnRefresh() {
        openComments();
        RecyclerView all = list(ALL);
        // The first page holds 10 comments. Scrolling past the end must load more, and a refresh
        // must go back to exactly 10.
        assertEquals(10, all.getAdapter().getItemCount());
        all.scrollBy(0, 100000);
        Site.waitFor(() -> all.getAdapter().getItemCount() > 10);

        // The SwipeRefreshLayout is the RecyclerView's direct parent in the page layout.
        Site.refresh((SwipeRefreshLayout) all.getParent());
        assertEquals(0, all.getAdapter().getItemCount());
        Site.waitFor(() -> all.getAdapter().getItemCount() == 10);
    }

    @Test
    public void aFailedLoadStopsTheSpinner() {
        openComments();
        // After a failed refresh the list stays empty, and refreshFailing returning means the
        // spinner stopped.
        Site.refreshFailing((SwipeRefreshLayout) list(ALL).getParent());
        assertEquals(0, list(ALL).getAdapter().getItemCount());
    }

    @Test
    public void approveAndUnapproveFlipTheRowAndReloadTheOtherTabs() {
        int id = comment("Approve me", "hold");
        openComments();
        View row = row(ALL, "Approve me");

        // The same approve item toggles. The first use approves, and the row updates in place with
        // new status, title and colour, while the site stores "approved" and the approved tab
        // reloads to show it.
        Toolbar toolbar = menu(row, R.id.approve);
        Site.waitFor(() -> "Approved".equals(Site.text(row, R.id.status)));
        assertEquals("Unapprove", toolbar.getMenu().findItem(R.id.approve).getTitle());
        assertEquals(ContextCompat.getColor(main, R.color.colorApproved), ((TextView) row.findViewById(R.id.status)).getCurrentTextColor());
        assertEquals("approved", status(id));
        Site.waitFor(() -> row(APPROVED, "Approve me") != null);

        // Used again, the item unapproves: the site status goes back to "hold", the colour turns
        // orange, and the comment moves from the approved tab to the pending tab.
        menu(row, R.id.approve);
        Site.waitFor(() -> "Pending".equals(Site.text(row, R.id.status)));
        assertEquals("Approve", toolbar.getMenu().findItem(R.id.approve).getTitle());
        assertEquals(ContextCompat.getColor(main, android.R.color.holo_orange_light), ((TextView) row.findViewById(R.id.status)).getCurrentTextColor());
        assertEquals("hold", status(id));
        Site.waitFor(() -> row(PENDING, "Approve me") != null && row(APPROVED, "Approve me") == null);
    }

    /**
     * The row's menu item asks first: cancelled, nothing changes; confirmed, the comment goes
     * from the list and takes that status on the site; the snackbar's Undo brings it back as
     * pending. A pending comment that moves up into the row of an approved one shows as pending.
     */
    private void asksFirstAndUndoes(String text, String status, int item, int message, String removed) {
        // The two extra comments are seeded before the target. After the target is removed, the
        // pending one's row must be drawn from its own data and not keep approved colours or
        // titles.
        comment("Moves up, pending", "hold");
        comment("Moves up, approved", "approved");
        int id = comment(text, status);
        openComments();

        menu(row(ALL, text), item);
        // Pressing the negative button cancels. After a pause the site status must still be the
        // original one.
        answer(DialogInterface.BUTTON_NEGATIVE);
        Site.aSecondLater();
        assertEquals(status, status(id));

        menu(row(ALL, text), item);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The snackbar text comes from the message resource. The site status then becomes the
        // removed value, "spam" or "trash".
        Site.waitFor(() -> main.getString(message).equals(Site.snackbar(main)));
        assertEquals(removed, status(id));
        assertEquals(null, row(ALL, text));
        View moved = row(ALL, "Moves up, pending");
        assertEquals(ContextCompat.getColor(main, android.R.color.holo_orange_light), ((TextView) moved.findViewById(R.id.status)).getCurrentTextColor());
        assertEquals("Approve", ((Toolbar) moved.findViewById(R.id.toolbar)).getMenu().findItem(R.id.approve).getTitle());

        // snackbar_action is the design library's id for the Snackbar's action button, here Undo.
        // It is found through the decor view the snackbar is attached to.
        main.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        // Undo restores "hold" even when the comment started out approved, as in the spam case.
        Site.waitFor(() -> "hold".equals(status(id)) && row(ALL, text) != null);
        assertEquals("Pending", Site.text(row(ALL, text), R.id.status));
    }

    @Test
    public void spamAsksFirstAndUndoBringsTheCommentBackAsPending() {
        // An approved comment is marked as spam and then brought back.
        asksFirstAndUndoes("Buy cheap things", "approved", R.id.spam, R.string.marked_as_spam, "spam");
    }

    @Test
    public void deleteAsksFirstAndUndoBringsTheCommentBackAsPending() {
        // A pending comment is trashed and then brought back.
        asksFirstAndUndoes("Delete me", "hold", R.id.delete, R.string.successfully_deleted, "trash");
    }

    @Test
    public void theEmailAndTheAnsweredPostAreLinks() {
        comment("Links here", "approved");
        openComments();
        View row = row(ALL, "Links here");

        Site.aSecondLater();
        row.findViewById(R.id.email).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals("tess@example.com", mail.getData().getSchemeSpecificPart());

        Site.aSecondLater();
        row.findViewById(R.id.inResponseTo).performClick();
        Intent postScreen = shadowOf(main).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), postScreen.getComponent().getClassName());
        // The intent carries only the post id. Building PostActivity from that intent checks that
        // the screen loads the title and author by itself.
        assertEquals(post, postScreen.getIntExtra("id", -1));
        PostActivity answered = Robolectric.buildActivity(PostActivity.class, postScreen).setup().get();
        Site.waitFor(() -> "Seeded post 14 & its feature".equals(answered.getSupportActionBar().getTitle()));
        assertEquals("Arthur Author", Site.text(answered.getWindow().getDecorView(), R.id.author));
    }

    /** The comment editor a row's menu item opens. */
    private CommentEditorActivity editor(String text, int item) {
        menu(row(ALL, text), item);
        // Robolectric records started activities without launching them, so the editor is built
        // from the intent main tried to start.
        return Robolectric.buildActivity(CommentEditorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void submit(CommentEditorActivity editor, String text) {
        ((EditText) editor.findViewById(R.id.content)).setText(text);
        Site.aSecondLater();
        editor.findViewById(R.id.submit).performClick();
    }

    private static void opensTheCommentsTab(CommentEditorActivity editor) {
        // peek leaves the intent in place while waiting. The next line then takes it off the
        // queue.
        Site.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("comments", next.getStringExtra("fragment"));
    }

    @Test
    public void aReplyGoesUnderTheCommentOnItsPost() {
        int id = comment("Answer me", "approved");
        openComments();
        CommentEditorActivity editor = editor("Answer me", R.id.reply);
        // A reply is written as the signed-in user, so the form shows the admin's name and email,
        // and the site stores author 1.
        Site.waitFor(() -> "Site Admin".equals(Site.text(editor.getWindow().getDecorView(), R.id.name)));
        assertEquals("admin@example.com", Site.text(editor.getWindow().getDecorView(), R.id.email));

        submit(editor, "Here is your answer");
        opensTheCommentsTab(editor);
        // The reply is found by its parent id. context=edit exposes raw content, and the reply is
        // added to made so it is deleted too.
        JsonObject reply = Site.rest("GET", "comments?context=edit&parent=" + id, null).getAsJsonArray().get(0).getAsJsonObject();
        made.add(reply.get("id").getAsInt());
        assertEquals(post, reply.get("post").getAsInt());
        assertEquals(1, reply.get("author").getAsInt());
        assertEquals("Here is your answer", reply.getAsJsonObject("content").get("raw").getAsString());
    }

    @Test
    public void editLoadsTheCommentRefusesEmptyTextAndSavesThePickedAuthorAndStatus() {
        int id = comment("Edit me", "hold");
        openComments();
        CommentEditorActivity editor = editor("Edit me", R.id.edit);
        View screen = editor.getWindow().getDecorView();
        Site.waitFor(() -> "Edit me".equals(((EditText) editor.findViewById(R.id.content)).getText().toString()));
        assertEquals("Tess Tester", Site.text(screen, R.id.name));
        assertEquals("tess@example.com", Site.text(screen, R.id.email));

        submit(editor, "");
        // Empty text must show the error snackbar and start no activity.
        Site.waitFor(() -> editor.getString(R.string.error_incorrect_data).equals(Site.snackbar(editor)));
        assertEquals(null, shadowOf(editor).getNextStartedActivity());

        // The author row opens a dialog with an AutoCompleteTextView. Typing part of a name fills
        // its suggestions, and clicking the first suggestion's view picks that user.
        editor.findViewById(R.id.authorLayout).performClick();
        AutoCompleteTextView author = ShadowDialog.getLatestDialog().findViewById(R.id.author);
        author.setText("Emma");
        Site.waitFor(() -> author.getAdapter().getCount() > 0);
        author.getAdapter().getView(0, null, (ViewGroup) author.getParent()).performClick();
        assertEquals("Emma Editor", Site.text(screen, R.id.name));
        assertEquals("emma@example.com", Site.text(screen, R.id.email));

        submit(editor, "Edited by the admin");
        opensTheCommentsTab(editor);
        JsonObject comment = Site.item("comments/" + id);
        assertEquals(Site.userId("emma"), comment.get("author").getAsInt());
        assertEquals("Edited by the admin", comment.getAsJsonObject("content").get("raw").getAsString());
        // Only the author and the text change; the comment keeps its "hold" status on the site.
        assertEquals("hold", comment.get("status").getAsString());
    }

    @Test
    public void aCommentThatCannotBeLoadedSaysSoAndFreesTheEditor() {
        Site.signIn();
        // The editor is built directly with an id that the load fails on. The test expects a
        // snackbar and the latest dialog closed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentEditorActivity.class).putExtra("id", 999999);
        CommentEditorActivity editor = Robolectric.buildActivity(CommentEditorActivity.class, intent).setup().get();
        Site.waitFor(() -> Site.snackbar(editor) != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
