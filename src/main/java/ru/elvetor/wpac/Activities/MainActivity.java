/*
 * Main screen that first checks the saved login against the server, then shows one of four tab
 * fragments in a shared frame. onCreate wires the bottom navigation and starts auth(). Only after
 * a successful reply does activityAction() pick the starting tab, and that selection drives the
 * navigation listener that swaps fragments. Missing settings or a rejected login hand control to
 * AuthActivity and finish this activity, while failed requests loop back into auth() on a timer.
 * Back presses use a one-second window, so a single press only shows a hint.
 */
package ru.elvetor.wpac.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.FrameLayout;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.elvetor.wpac.Activities.Auth.AuthActivity;
import ru.elvetor.wpac.Api;
import ru.elvetor.wpac.ApiService;
import ru.elvetor.wpac.Classes.Users.User;
import ru.elvetor.wpac.Fragments.ComingSoonFragment;
import ru.elvetor.wpac.Fragments.Comments.CommentsFragment;
import ru.elvetor.wpac.Fragments.Posts.PostsFragment;
import ru.elvetor.wpac.Fragments.Settings.SettingsFragment;
import ru.elvetor.wpac.Fragments.Users.UsersFragment;
import ru.elvetor.wpac.R;

public class MainActivity extends AppCompatActivity {
    /**
     * Set from getBaseContext() in onCreate and used for preferences, the ApiService singleton and
     * the connectivity service.
     */
    private Context context;
    private SharedPreferences sPref;
    private BottomNavigationView navView;
    private FrameLayout frameLayout;

    /**
     * Elapsed-realtime milliseconds of the back press that last showed the exit hint. It starts at
     * 0, so the first press normally falls outside the 1000 ms window.
     */
    private long mLastClickTime = 0;
    /**
     * Counts every back press and is never reset, so after the first press only the time window
     * decides whether the task moves to the back.
     */
    private int backButtonClicksCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = getBaseContext();
        // This is the same "settings" file ApiService reads site_host from.
        sPref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        frameLayout = findViewById(R.id.frameLayout);
        navView = findViewById(R.id.nav_view);

        // The request is asynchronous and Retrofit delivers its callbacks on the main thread, so
        // the listener below is attached before any reply reaches activityAction() and selects a
        // tab.
        auth();

        // Each selection builds a new fragment and replaces whatever is in frameLayout. Returning
        // true marks the item as selected; an unknown id returns false.
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView
            .OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                switch (item.getItemId()) {
                    case R.id.navigation_posts:
                        PostsFragment postsFragment = new PostsFragment();
                        fragmentTransaction.replace(R.id.frameLayout, postsFragment);
                        fragmentTransaction.commit();
                        return true;
                    case R.id.navigation_comments:
                        CommentsFragment commentsFragment = new CommentsFragment();
                        fragmentTransaction.replace(R.id.frameLayout, commentsFragment);
                        fragmentTransaction.commit();
                        return true;
                    case R.id.navigation_users:
                        UsersFragment usersFragment = new UsersFragment();
                        fragmentTransaction.replace(R.id.frameLayout, usersFragment);
                        fragmentTransaction.commit();
                        return true;
                    case R.id.navigation_settings:
                        SettingsFragment settingsFragment = new SettingsFragment();
                        fragmentTransaction.replace(R.id.frameLayout, settingsFragment);
                        fragmentTransaction.commit();
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Both the stored credentials and site_host must exist; otherwise the login screen opens and
     * this activity finishes. A response that is not successful, such as a rejected login, also
     * leads to the login screen. If the request fails, with or without a network, it retries after
     * 4000 ms, for as long as this activity is not destroyed.
     */
    private void auth() {
        if (sPref.contains("auth_credentials") && sPref.contains("site_host")) {
            Api api = ApiService.getInstance(context).getApi();
            // The stored value is sent unchanged as the Authorization header, so it must already
            // be the full header value. The "" default is unreachable after the contains() check.
            api.auth(sPref.getString("auth_credentials", ""))
                .enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        // Any non-2xx status counts as a rejection; the returned User body is not
                        // read.
                        if (!response.isSuccessful()) {
                            Intent intent = new Intent(MainActivity.this,
                                AuthActivity.class);
                            startActivity(intent);
                            finish();
                        } else activityAction();
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        // Retrofit calls onFailure for transport errors or an unreadable reply,
                        // not for HTTP error codes. The network state only chooses which message
                        // is shown; the retry below is scheduled either way.
                        ConnectivityManager cm = (ConnectivityManager)
                            context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo = cm.getActiveNetworkInfo();
                        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
                            Snackbar.make(frameLayout, getString(R.string.no_internet_connection),
                                Snackbar.LENGTH_LONG).show();
                        } else {
                            Snackbar.make(frameLayout, getString(R.string.unknown_error),
                                Snackbar.LENGTH_LONG).show();
                        }
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // This runs on the Timer thread, not the main thread. Each retry
                                // starts a new Timer, so this one's thread ends here, and a
                                // destroyed activity retries no more.
                                timer.cancel();
                                if (!isDestroyed()) auth();
                            }
                        }, 4000);
                    }
                });
        } else {
            // Reached when either setting is absent, for example on first launch; finish() keeps
            // Back from returning to this screen.
            Intent intent = new Intent(this, AuthActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The optional "fragment" extra picks the starting tab and defaults to "posts". Selecting the
     * tab shows its fragment through the navigation listener. Any other unknown value commits an
     * empty transaction and leaves the frame as it was.
     */
    private void activityAction() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        String requiredFragment;

        // For example, an intent carrying fragment=users selects the users tab, and the listener
        // then replaces the frame with UsersFragment.
        if (getIntent().hasExtra("fragment"))
            requiredFragment = getIntent().getStringExtra("fragment");
        else
            requiredFragment = "posts";

        if (requiredFragment.equals("posts")) {
            navView.setSelectedItemId(R.id.navigation_posts);
        } else if (requiredFragment.equals("comments")) {
            navView.setSelectedItemId(R.id.navigation_comments);
        } else if (requiredFragment.equals("users")) {
            navView.setSelectedItemId(R.id.navigation_users);
        } else if (requiredFragment.equals("settings")) {
            navView.setSelectedItemId(R.id.navigation_settings);

            // The listener has just committed a SettingsFragment replace. This later replace
            // commits after it, so ComingSoonFragment ends up in the frame while the settings tab
            // stays highlighted.
            comingSoon();
        }

        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        backButtonClicksCount++;
        // Example: a press at 5000 ms shows the hint and stores 5000. A press at 5600 is 600 ms
        // later and moves the task back. A press at 6200 instead would be 1200 ms later and show
        // the hint again. Presses inside the window do not refresh mLastClickTime.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            if (backButtonClicksCount > 1){
                // Sends the whole task behind other apps instead of finishing it, so this activity
                // and its fragments stay alive.
                moveTaskToBack(true);
            }
        } else {
            mLastClickTime = SystemClock.elapsedRealtime();
            Snackbar.make(frameLayout, getString(R.string.double_click_to_exit),
                Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Called only for the settings start tab, and it leaves the selected navigation item
     * unchanged.
     */
    private void comingSoon() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ComingSoonFragment comingSoonFragment = new ComingSoonFragment();
        fragmentTransaction.replace(R.id.frameLayout, comingSoonFragment);
        fragmentTransaction.commit();
    }
}
