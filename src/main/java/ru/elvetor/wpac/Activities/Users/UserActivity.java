/*
 * Shows one user's profile header and a list of that user's posts, which grows as the list is
 * scrolled and restarts on pull-to-refresh. onCreate fills the header either straight from intent
 * extras or, when the "updated" flag is true, from a user fetched by id; in both cases it then
 * calls getPosts for the first page. getPosts is the only place that asks the API for posts,
 * appends them to postArrayList, which the adapter reads, and advances the page field. The refresh
 * listener, the scroll listener and onCreate therefore share that list and counter. The
 * SwipeRefreshLayout spinner is switched on at the start of every getPosts call and off in both of
 * its callbacks.
 */
package ru.elvetor.wpac.Activities.Users;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.elvetor.wpac.ApiService;
import ru.elvetor.wpac.Classes.Posts.Post;
import ru.elvetor.wpac.Classes.Users.User;
import ru.elvetor.wpac.Fragments.Posts.RVAdapterPosts;
import ru.elvetor.wpac.R;
import ru.elvetor.wpac.Utilities.EndlessRecyclerOnScrollListener;

public class UserActivity extends AppCompatActivity {
    private Context context;
    private SwipeRefreshLayout layout;
    private Toolbar toolbar;
    private ImageView avatar;
    private TextView role;
    private TextView name;
    private TextView email;
    private TextView biography;
    private RecyclerView recyclerView;
    private RVAdapterPosts rvAdapterPosts;
    private EndlessRecyclerOnScrollListener scrollListener;
    private SharedPreferences sPref;
    private SharedPreferences.Editor sPrefEditor;
    /**
     * -1 when the intent has no "id" extra; used for the user fetch and passed with every posts
     * request.
     */
    private Integer userId;
    /**
     * This screen's own counter, so another user's screen does not move it. onCreate sets it to 1.
     */
    private int page;
    /**
     * The list handed to the adapter; it is changed in place and followed by notifyDataSetChanged
     * and never replaced, so the adapter keeps reading the same list.
     */
    private ArrayList<Post> postArrayList;
    private Toolbar userToolbar;
    private User user;
    /**
     * Elapsed-realtime stamp of the last accepted email click; it starts at 0, so the first click
     * goes through.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        // The activity itself serves as context, so the email chooser is started from an Activity
        // context.
        context = this;
        sPref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        page = 1; // Page counter for endless scrolling

        // Init SwipeLayout
        layout = findViewById(R.id.layout);
        layout.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorPrimary));
        layout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        // Refresh rebuilds from page 1: the counter and the scroll listener are reset and the list
        // is emptied before the fetch, so old rows never mix with the new first page. The fields
        // used here are assigned further down in onCreate, which has finished before any refresh
        // can fire.
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                scrollListener.reset();
                postArrayList.clear();
                rvAdapterPosts.notifyDataSetChanged();
                // per_page is a string resource parsed to an integer on every call; a non-numeric
                // value would throw NumberFormatException.
                getPosts(page, Integer.valueOf(getString(R.string.per_page)));
            }
        });

        toolbar = findViewById(R.id.toolbar);

        userToolbar = findViewById(R.id.user_toolbar);
        userToolbar.inflateMenu(R.menu.menu_user); // Init header menu
        userToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Reports the edit item as handled without doing anything else; any other item
                // returns false.
                return item.getItemId() == R.id.edit;
            }
        });

        avatar = findViewById(R.id.avatar);
        role = findViewById(R.id.role);
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore repeated clicks within one second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                // Example: a click at 5000 ms is accepted and stored; one at 5600 ms gives 600,
                // which is below 1000, so it returns early; one at 6100 ms gives 1100 and goes
                // through.
                mLastClickTime = SystemClock.elapsedRealtime();
                // The address goes both into the mailto URI and into EXTRA_EMAIL; it is read from
                // the view, so it is whatever the header currently shows.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", email.getText().toString(), null));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email.getText().toString()});
                context.startActivity(Intent.createChooser(intent, "Send Email"));
            }
        });
        biography = findViewById(R.id.biography);

        // Init toolbar return button onClick
        toolbar.setNavigationIcon(R.drawable.baseline_arrow_back_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserActivity.this.onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        postArrayList = new ArrayList<>();
        rvAdapterPosts = new RVAdapterPosts(context, postArrayList);
        // setHasStableIds has to come before setAdapter, because an adapter refuses this change
        // once it has registered observers.
        rvAdapterPosts.setHasStableIds(true); // Set have stable IDs for view holders
        recyclerView.setAdapter(rvAdapterPosts);

        // Define LayoutManager for RecyclerView
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        /*ScrollListener for endless scrolling*/
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The page number passed by the listener is ignored; the page field decides which
                // page is requested, and it moves only when getPosts receives a non-empty list.
                getPosts(page, Integer.valueOf(getString(R.string.per_page)));
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // Get extra user ID from intent
        userId = getIntent().getIntExtra("id", -1);

        /*Here we check for user update. If our user was updated, then we get new data for this user.
         Otherwise we will work from intent only... */
        if (getIntent().getBooleanExtra("updated", false)) {
            // Posts are requested only after the user arrives; if this call fails or is non-2xx,
            // the header stays empty and no posts are loaded.
            ApiService.getInstance(context).getApi().retrieveUser(userId, sPref.getString("auth_credentials", ""))
                    .enqueue(new Callback<User>() {
                        @Override
                        public void onResponse(Call<User> call, Response<User> response) {
                            if (response.isSuccessful()) {
                                user = response.body();
                                // Picasso loads the URL from get96 and rounds its corners with
                                // radius 100 and margin 0 before placing it in the avatar view.
                                Picasso.with(context).load(user.getAvatarUrls().get96())
                                        .transform(new RoundedCornersTransformation(100, 0)).into(avatar);
                                // The role strings are named after the role codes; an unknown role
                                // leaves the text unchanged, as with the intent's role.
                                int roleName = getResources().getIdentifier(user.getRoles().get(0), "string", getPackageName());
                                if (roleName != 0) role.setText(roleName);
                                toolbar.setTitle(user.getName());
                                name.setText(user.getName());
                                email.setText(user.getAuthorEmail());
                                // The height is switched to WRAP_CONTENT even for an empty
                                // description, while the intent path only does so for a non-empty
                                // biography.
                                biography.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                biography.setText(user.getDescription());
                                getPosts(page, Integer.valueOf(getString(R.string.per_page)));
                            } else {
                                Snackbar.make(layout, getString(R.string.unknown_error), Snackbar.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<User> call, Throwable t) {
                            Snackbar.make(layout, getString(R.string.unknown_error), Snackbar.LENGTH_LONG).show();
                        }
                    });
        } else {
            // Use Picasso to load image so we can turn it into round
            Picasso.with(context).load(getIntent().getStringExtra("avatar"))
                    .transform(new RoundedCornersTransformation(100, 0)).into(avatar);

            // Translate role code; unknown roles leave the text unchanged
            String value = getIntent().getStringExtra("role");
            // The "role" extra must be present, since a switch on a null String throws
            // NullPointerException.
            switch (value) {
                case "administrator":
                    role.setText(getString(R.string.administrator));
                    break;
                case "editor":
                    role.setText(getString(R.string.editor));
                    break;
                case "author":
                    role.setText(getString(R.string.author));
                    break;
                case "contributor":
                    role.setText(getString(R.string.contributor));
                    break;
                case "subscriber":
                    role.setText(getString(R.string.subscriber));
                    break;
                default:
                    break;
            }
            // Set rest values from intent
            toolbar.setTitle(getIntent().getStringExtra("name"));
            name.setText(getIntent().getStringExtra("name"));
            email.setText(getIntent().getStringExtra("email"));
            // The "biography" extra must be non-null; when it is empty, the view keeps the height
            // given by the layout.
            if (!getIntent().getStringExtra("biography").isEmpty()) {
                biography.setText(getIntent().getStringExtra("biography"));
                ViewGroup.LayoutParams params = biography.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                biography.setLayoutParams(params);
            }
            /*Now we get posts belongs to user*/
            getPosts(page, Integer.valueOf(getString(R.string.per_page)));
        }
    }


    /*Get list of posts belongs to selected user ID*/
    private void getPosts(int pageNumber, int perPage) {
        // Show progress on swipeRefresh
        layout.setRefreshing(true);
        // If per_page were 10, the first call asks for page 1 with 10 posts; a reply of 10 posts
        // is appended and page becomes 2, while an empty reply leaves page at 1.
        ApiService.getInstance(context).getApi().listPosts(pageNumber, perPage, userId, sPref.getString("auth_credentials", ""))
                .enqueue(new Callback<List<Post>>() {
                    @Override
                    public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // An empty list adds nothing and does not advance page, so a later
                                // scroll asks for the same page again.
                                if (response.body().size() > 0) {
                                    postArrayList.addAll(response.body());
                                    rvAdapterPosts.notifyDataSetChanged();
                                    // On each response increment page number var
                                    page++;
                                }
                            } else {
                                // A successful response with a null body shows the message, as
                                // any non-2xx response does.
                                Snackbar.make(layout, response.message(), Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            // Shows the HTTP reason phrase; the list and page are left as they
                            // were.
                            Snackbar.make(layout, response.message(), Snackbar.LENGTH_LONG).show();
                        }

                        // Set swipeRefresh progress state to false
                        layout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<List<Post>> call, Throwable t) {
                        // Nothing is added and page keeps its value, so the list keeps what it
                        // already shows.
                        Snackbar.make(layout, t.getMessage(), Snackbar.LENGTH_LONG).show();
                        // The page is not retried here; a pull to refresh asks again.
                        layout.setRefreshing(false);
                    }
                });
    }

}
