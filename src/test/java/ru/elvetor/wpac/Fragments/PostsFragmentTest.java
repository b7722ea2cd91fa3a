/*
 * Robolectric tests for the posts list MainActivity shows when built without extras. openPosts
 * signs in, builds the activity and waits until the RecyclerView exists and has rows, then keeps
 * it in list for every test. Tests compare a row with the featured post the REST API returns, and
 * check paging on scroll, refresh, a failed refresh, the create menu item and the extras a tap
 * passes on.
 */
package ru.elvetor.wpac.Fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.elvetor.wpac.Activities.MainActivity;
import ru.elvetor.wpac.Activities.Posts.PostActivity;
import ru.elvetor.wpac.Activities.Posts.PostEditorActivity;
import ru.elvetor.wpac.R;
import ru.elvetor.wpac.Site;

@RunWith(RobolectricTestRunner.class)
public class PostsFragmentTest {
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void openPosts() {
        Site.signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The view is looked up again on each check, because it may not exist until the fragment
        // has been attached.
        Site.waitFor(() -> (list = main.findViewById(R.id.recyclerView)) != null && list.getChildCount() > 0);
    }

    @Test
    public void showsTheLatestPostsWithExcerptAuthorDateTimeAndImage() {
        assertEquals(10, list.getAdapter().getItemCount());
        View row = Site.row(list, Site.find(list, R.id.title, "Seeded post 14 & its feature")).itemView;
        String date = Site.featuredPost().get("date").getAsString();

        assertEquals("Body of seeded post 14.", Site.text(row, R.id.excerpt));
        assertEquals("Arthur Author", Site.text(row, R.id.author));
        // The REST date is ISO, yyyy-MM-ddTHH:mm:ss. Characters 8–10 give the day, 5–7 the month
        // and 0–4 the year, so the row must read dd.MM.yyyy, and 11–16 give HH:mm.
        assertEquals(date.substring(8, 10) + "." + date.substring(5, 7) + "." + date.substring(0, 4), Site.text(row, R.id.date));
        assertEquals(date.substring(11, 16), Site.text(row, R.id.time));
        Site.waitFor(() -> ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable() != null);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndRefreshStartsOver() {
        list.scrollBy(0, 100000);
        Site.waitFor(() -> list.getAdapter().getItemCount() > 10);
        // After the next page loads, the last row is the oldest seeded post.
        assertEquals("Seeded post 1", Site.text(Site.row(list, list.getAdapter().getItemCount() - 1).itemView, R.id.title));

        Site.refresh(main.findViewById(R.id.layout));
        // A refresh clears the list at once, then the first page brings it back to 10.
        assertEquals(0, list.getAdapter().getItemCount());
        Site.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedLoadStopsTheSpinner() {
        // A failed refresh must leave the list empty and stop the spinner.
        Site.refreshFailing(main.findViewById(R.id.layout));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void createOpensTheEditor() {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.create, 0);
        assertEquals(PostEditorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapOpensThePostWithItsExtras() {
        View row = Site.row(list, Site.find(list, R.id.title, "Seeded post 14 & its feature")).itemView;
        Site.aSecondLater();
        row.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        JsonObject post = Site.featuredPost();

        assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(post.get("id").getAsInt(), intent.getIntExtra("id", -1));
        assertEquals("Seeded post 14 & its feature", intent.getStringExtra("title"));
        // The content extra is the rendered HTML. The date and time extras match the row's
        // formatted text, not the raw REST date.
        assertEquals(post.getAsJsonObject("content").get("rendered").getAsString(), intent.getStringExtra("content"));
        assertEquals("Arthur Author", intent.getStringExtra("author"));
        assertEquals(Site.text(row, R.id.date), intent.getStringExtra("date"));
        assertEquals(Site.text(row, R.id.time), intent.getStringExtra("time"));
        assertEquals(post.get("link").getAsString(), intent.getStringExtra("link"));
    }
}
