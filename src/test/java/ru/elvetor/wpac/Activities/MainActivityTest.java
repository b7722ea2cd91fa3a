/*
 * Robolectric tests of the main screen after sign-in. They cover which bottom tab opens, how saved
 * credentials are checked, how often a failing site is asked again, and the double back press.
 * start builds the activity with an optional "fragment" extra, and shown returns the fragment in
 * the frame. waitForTab waits for that screen and then checks the bottom navigation agrees. Each
 * test calls Site.signIn first so that saved credentials exist.
 */
package ru.elvetor.wpac.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

import ru.elvetor.wpac.Activities.Auth.AuthActivity;
import ru.elvetor.wpac.Fragments.ComingSoonFragment;
import ru.elvetor.wpac.Fragments.Comments.CommentsFragment;
import ru.elvetor.wpac.Fragments.Posts.PostsFragment;
import ru.elvetor.wpac.Fragments.Settings.SettingsFragment;
import ru.elvetor.wpac.Fragments.Users.UsersFragment;
import ru.elvetor.wpac.R;
import ru.elvetor.wpac.Site;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A null argument leaves the extra out, and then the posts tab must open.
     */
    private static MainActivity start(String fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (fragment != null) {
            intent.putExtra("fragment", fragment);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /**
     * Waits for the fragment rather than checking at once, since the screen may appear only after
     * the activity starts; then the selected navigation item must match.
     */
    private static void waitForTab(MainActivity main, Class<? extends Fragment> screen, int item) {
        Site.waitFor(() -> screen.isInstance(shown(main)));
        assertEquals(item, ((BottomNavigationView) main.findViewById(R.id.nav_view)).getSelectedItemId());
    }

    @Test
    public void acceptedSavedCredentialsOpenThePostsTab() {
        Site.signIn();
        waitForTab(start(null), PostsFragment.class, R.id.navigation_posts);
    }

    @Test
    public void theFragmentExtraPicksTheTab() {
        Site.signIn();
        waitForTab(start("comments"), CommentsFragment.class, R.id.navigation_comments);
        waitForTab(start("users"), UsersFragment.class, R.id.navigation_users);
        // The settings extra shows ComingSoonFragment, while choosing settings in the bottom bar
        // shows SettingsFragment, as the last test checks.
        waitForTab(start("settings"), ComingSoonFragment.class, R.id.navigation_settings);
    }

    @Test
    public void rejectedSavedCredentialsOpenSignIn() {
        Site.signIn();
        // Replaces the saved credentials with ones the site refuses. commit writes them
        // synchronously, so the activity built next reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("auth_credentials", "Basic d3Jvbmc6d3Jvbmc=").commit();
        MainActivity main = start(null);
        Site.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertEquals(AuthActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After starting sign-in, the refused main screen also finishes itself.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFailingSiteIsAskedAgainOnlyAfterAPause() {
        Site.signIn();
        // requests counts the requests that reach the site while it fails them.
        AtomicInteger requests = Site.hangingUp();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Site.waitFor(() -> main.get().getString(R.string.unknown_error).equals(Site.snackbar(main.get())));
        long twoSecondsLater = System.currentTimeMillis() + 2000;
        Site.waitFor(() -> System.currentTimeMillis() > twoSecondsLater);
        // More than two seconds after the first error, at most two requests may have reached the
        // site. So the screen must pause between attempts rather than retry at once.
        assertTrue(requests.get() <= 2);
        main.pause().stop().destroy();
    }

    @Test
    public void backOnceWarnsAndTwiceWithinASecondSendsTheTaskBack() {
        Site.signIn();
        MainActivity main = start(null);
        Site.aSecondLater();
        main.onBackPressed();
        Site.waitFor(() -> Site.snackbar(main) != null);
        assertEquals(main.getString(R.string.double_click_to_exit), Site.snackbar(main));
        assertFalse(shadowOf(main).isTaskMovedToBack());

        // A second press within the second sends the task back without finishing the activity.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theBottomNavigationOpensEachScreen() {
        Site.signIn();
        MainActivity main = start(null);
        waitForTab(main, PostsFragment.class, R.id.navigation_posts);
        BottomNavigationView navView = main.findViewById(R.id.nav_view);
        // Each selection is followed by waitForTab, so a slow fragment switch cannot slip into the
        // next step unseen.
        navView.setSelectedItemId(R.id.navigation_comments);
        waitForTab(main, CommentsFragment.class, R.id.navigation_comments);
        navView.setSelectedItemId(R.id.navigation_users);
        waitForTab(main, UsersFragment.class, R.id.navigation_users);
        navView.setSelectedItemId(R.id.navigation_settings);
        waitForTab(main, SettingsFragment.class, R.id.navigation_settings);
        navView.setSelectedItemId(R.id.navigation_posts);
        waitForTab(main, PostsFragment.class, R.id.navigation_posts);
    }
}
