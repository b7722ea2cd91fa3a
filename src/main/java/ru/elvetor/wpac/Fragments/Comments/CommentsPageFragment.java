/*
 * Shows one tab of the comment list. It fetches comments page by page through the API and appends
 * them to a list that backs a RecyclerView adapter. The tab position picks the status filter. The
 * first page loads when the view is built, later pages load as the list scrolls, and a swipe or
 * refreshData starts again from page one. Every load shares the page counter and the list, and
 * each request's callback updates them on success. onCreateView must run before refreshData, since
 * it creates the views, adapter and scroll listener that refreshData uses.
 */
package ru.elvetor.wpac.Fragments.Comments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.elvetor.wpac.ApiService;
import ru.elvetor.wpac.Classes.Comments.Comment;
import ru.elvetor.wpac.R;
import ru.elvetor.wpac.Utilities.EndlessRecyclerOnScrollListener;

public class CommentsPageFragment extends Fragment {
    private static final String ARG_TAB_POSITION = "ARG_TAB_POSITION";
    /**
     * Next page to request, counting from 1; it only moves forward after a successful response
     * with a body.
     */
    private int page;
    private CommentsFragment commentsFragment;
    private EndlessRecyclerOnScrollListener scrollListener;
    private ArrayList<Comment> commentArrayList;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout layout;
    private RVAdapterComments rvAdapterComments;
    /**
     * 0 requests comments without a status, 1 asks for "hold" and 2 for "approve".
     */
    private int tabPosition;
    private SharedPreferences sPref;
    private Context context;
    private SharedPreferences.Editor sPrefEditor;

    /**
     * Passes the position through the arguments bundle so onCreate can read it back, also after
     * the framework recreates the fragment.
     */
    static CommentsPageFragment newInstance(int tabPosition) {
        CommentsPageFragment pageFragment = new CommentsPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_POSITION, tabPosition);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabPosition = getArguments().getInt(ARG_TAB_POSITION);
        // The CommentsFragment whose pager holds this tab, also when the tab was restored.
        commentsFragment = (CommentsFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comments_page, container, false);
        context = getContext();
        // The stored "auth_credentials" value goes with every request, or an empty string when
        // none is saved.
        sPref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        sPrefEditor = sPref.edit();
        page = 1;
        layout = view.findViewById(R.id.layout);
        layout.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorPrimary));
        layout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        commentArrayList = new ArrayList<>();
        // The adapter keeps this same list, which is why refreshData clears it instead of
        // replacing it.
        rvAdapterComments = new RVAdapterComments(commentsFragment, context, commentArrayList);
        rvAdapterComments.setHasStableIds(true);
        recyclerView.setAdapter(rvAdapterComments);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        getComments(page, Integer.valueOf(getString(R.string.per_page)));
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The page field, not current_page, picks the request; after pages 1 and 2 have
                // loaded, it holds 3.
                getComments(page, Integer.valueOf(getString(R.string.per_page)));
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        return view;
    }

    public void refreshData() {
        page = 1;
        scrollListener.reset();
        commentArrayList.clear();
        rvAdapterComments.notifyDataSetChanged();
        getComments(page, Integer.valueOf(getString(R.string.per_page)));
    }

    private void getComments(final int pageNumber, final int perPage) {
        layout.setRefreshing(true);
        String status = null;
        if (tabPosition == 1) {
            status = "hold";
        } else if (tabPosition == 2) {
            status = "approve";
        }
        ApiService.getInstance(context).getApi().listComments(pageNumber, perPage, status, sPref.getString("auth_credentials", "")).enqueue(new Callback<List<Comment>>() {
            @Override
            public void onResponse(Call<List<Comment>> call, Response<List<Comment>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        commentArrayList.addAll(response.body());
                        rvAdapterComments.notifyDataSetChanged();
                        // A failed or bodyless reply leaves page unchanged, so the next scroll
                        // load asks for the same page again.
                        page++;
                    } else {
                        // An unsuccessful status code shows nothing; only a success without a body
                        // shows the response message.
                        Snackbar.make(layout, response.message(), Snackbar.LENGTH_LONG).show();
                    }
                }
                layout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Comment>> call, Throwable t) {
                Snackbar.make(layout, t.getMessage(), Snackbar.LENGTH_LONG).show();
                // Not retried here; a pull to refresh asks again.
                layout.setRefreshing(false);
            }
        });
    }
}
