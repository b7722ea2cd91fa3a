/*
 * Shows a paged, pull-to-refresh list of posts fetched from the site API, appending each page into
 * a list that the recycler adapter reads directly. onCreateView builds the views, requests the
 * first page, and routes three triggers into getPosts: the initial load, a swipe refresh that
 * empties the list and restarts at page 1, and the endless scroll listener. getPosts shows the
 * spinner and sends the request with the stored credentials. On a successful body it appends the
 * posts and advances the page counter, so the next call asks for the following page. A toolbar
 * menu item opens the post editor.
 */
package ru.elvetor.wpac.Fragments.Posts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.elvetor.wpac.Activities.Posts.PostEditorActivity;
import ru.elvetor.wpac.ApiService;
import ru.elvetor.wpac.Classes.Posts.Post;
import ru.elvetor.wpac.R;
import ru.elvetor.wpac.Utilities.EndlessRecyclerOnScrollListener;

public class PostsFragment extends Fragment {

    private Context context;
    private Toolbar toolbar;
    private SwipeRefreshLayout layout;
    private RecyclerView recyclerView;
    private RVAdapterPosts rvAdapterPosts;
    private EndlessRecyclerOnScrollListener scrollListener;

    private ArrayList<Post> postArrayList;

    /**
     * Next page number to request; being static, it is shared by every instance of this fragment,
     * and it is incremented only after a successful response with a body.
     */
    private static int page;

    private SharedPreferences sPref;
    private SharedPreferences.Editor sPrefEditor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_posts, container, false);
        context = getContext();

        sPref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        sPrefEditor = sPref.edit();

        // Each new view restarts paging at the first page, matching the empty list built below.
        page = 1;

        layout = view.findViewById(R.id.layout);
        layout.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorPrimary));
        layout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the page counter and the scroll listener before emptying the list, then
                // reloads page 1; the adapter holds this same list, so clearing it and notifying
                // empties the view.
                page = 1;
                scrollListener.reset();
                postArrayList.clear();
                rvAdapterPosts.notifyDataSetChanged();
                // The per_page string resource is parsed as an int; a non-numeric value would
                // throw NumberFormatException.
                getPosts(page, Integer.valueOf(getString(R.string.per_page)));
            }
        });

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(context.getString(R.string.latest_posts));
        toolbar.inflateMenu(R.menu.menu_posts);

        recyclerView = view.findViewById(R.id.recyclerView);

        postArrayList = new ArrayList<>();
        // The adapter keeps a reference to postArrayList, so posts appended in getPosts show after
        // notifyDataSetChanged.
        rvAdapterPosts = new RVAdapterPosts(context, postArrayList);
        rvAdapterPosts.setHasStableIds(true);
        recyclerView.setAdapter(rvAdapterPosts);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The first request goes out before the scroll listener exists; the refresh listener uses
        // scrollListener, which is assigned before onCreateView returns.
        getPosts(page, Integer.valueOf(getString(R.string.per_page)));

        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The listener's current_page argument is ignored and the fragment's own counter
                // picks the page: after pages 1 and 2 load, page is 3.
                getPosts(page, Integer.valueOf(getString(R.string.per_page)));
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.create:
                        Intent intentPostEdit = new Intent(context, PostEditorActivity.class);
                        startActivity(intentPostEdit);
                        return true;
                    default:
                        // Items other than create fall through to the fragment's options-item
                        // handling.
                        return onOptionsItemSelected(item);
                }
            }
        });

        return view;
    }

    private void getPosts(int pageNumber, final int perPage) {

        // The spinner is shown for every request, scroll loads included, and both callbacks clear
        // it.
        layout.setRefreshing(true);

        // Credentials come from the "settings" preferences, as an empty string when none are
        // stored.
        Call<List<Post>> posts = ApiService.getInstance(context).getApi().listPosts(pageNumber, perPage, null, sPref.getString("auth_credentials", ""));

        posts.enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                // An unsuccessful HTTP response appends nothing, shows no message and leaves page
                // unchanged; only the spinner is cleared.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        postArrayList.addAll(response.body());
                        rvAdapterPosts.notifyDataSetChanged();
                        // The counter advances only after the posts are appended: a success on
                        // page 2 sets page to 3.
                        page++;
                    } else {
                        Snackbar.make(layout, response.message(), Snackbar.LENGTH_SHORT).show();
                    }
                }
                layout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Post>> call, Throwable t) {
                // The page was not advanced and is not retried here; a pull to refresh asks again.
                Snackbar.make(layout, t.getMessage(), Snackbar.LENGTH_SHORT).show();
                layout.setRefreshing(false);
            }
        });
    }
}
