/*
 * Shows a paged, searchable list of users, fetched through ApiService's listUsers call with the
 * stored "auth_credentials" preference, in a RecyclerView backed by RVAdapterUsers. The fragment
 * owns userArrayList and gives the same list to the adapter, so each change is made here and then
 * signalled with notifyDataSetChanged. A static page counter holds the next page to ask for:
 * getUsers appends a page and advances it, searchUsers replaces the list and sets it from its own
 * page number, and refresh and load-more both read it together with the current query.
 */
package ru.elvetor.wpac.Fragments.Users;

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
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.elvetor.wpac.ApiService;
import ru.elvetor.wpac.Classes.Users.User;
import ru.elvetor.wpac.R;
import ru.elvetor.wpac.Utilities.EndlessRecyclerOnScrollListener;

public class UsersFragment extends Fragment {

    private SharedPreferences sPref;
    private SharedPreferences.Editor sPrefEditor;
    private RecyclerView recyclerView;
    private RVAdapterUsers rvAdapterUsers;
    private ArrayList<User> userArrayList;
    private Toolbar toolbar;
    private Context context;
    private SwipeRefreshLayout layout;
    private EndlessRecyclerOnScrollListener scrollListener;
    /**
     * Static, so it is shared by every instance of this fragment; onCreateView sets it back to 1
     * each time.
     */
    private static int page;
    /**
     * The search text last typed, or null before any. Refresh and load-more list the users that
     * match it, and a search answer for an older text is dropped.
     */
    private String query;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_users, container, false);

        context = getContext();

        sPref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        sPrefEditor = sPref.edit();

        page = 1;

        layout = view.findViewById(R.id.layout);
        layout.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorPrimary));
        layout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        // scrollListener is assigned later in onCreateView, which finishes before any swipe can
        // reach this listener. Resetting it makes the scroll listener's own count start over along
        // with page.
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                scrollListener.reset();
                userArrayList.clear();
                rvAdapterUsers.notifyDataSetChanged();
                getUsers(page, Integer.valueOf(getString(R.string.per_page)), query);
            }
        });

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(context.getString(R.string.users));
        toolbar.inflateMenu(R.menu.menu_users);

        recyclerView = view.findViewById(R.id.recyclerView);
        userArrayList = new ArrayList<>();

        rvAdapterUsers = new RVAdapterUsers(context, userArrayList);
        rvAdapterUsers.setHasStableIds(true);
        recyclerView.setAdapter(rvAdapterUsers);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // The first load has no search text; on success it leaves page at 2.
        getUsers(page, Integer.valueOf(getString(R.string.per_page)), null);

        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                getUsers(page, Integer.valueOf(getString(R.string.per_page)), query);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        searchView.setQueryHint(getString(R.string.search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change requests page 1 and replaces the list contents. Its page size is
                // the list's, so load-more goes on with page 2 of the same search.
                query = newText;
                searchUsers(1, Integer.valueOf(getString(R.string.per_page)), newText);
                return false;
            }
        });

        return view;
    }

    private void getUsers(int pageNumber, int perPage, String search) {
        // onResponse and onFailure both clear the spinner.
        layout.setRefreshing(true);
        // Each successful response with a body appends it and advances page by one, so after pages
        // 1 and 2 load, page is 3. A successful response with a null body shows its message and
        // leaves page unchanged, and an unsuccessful one changes nothing but the spinner.
        ApiService.getInstance(context).getApi().listUsers(pageNumber, perPage, search, sPref.getString("auth_credentials", "")).enqueue(new Callback<List<User>>() {
            @Override
            public void onResponse(Call<List<User>> call, Response<List<User>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        userArrayList.addAll(response.body());
                        rvAdapterUsers.notifyDataSetChanged();
                        page++;
                    } else {
                        Snackbar.make(layout, response.message(), Snackbar.LENGTH_LONG).show();
                    }
                }
                layout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<User>> call, Throwable t) {
                Snackbar.make(layout, t.getMessage(), Snackbar.LENGTH_LONG).show();

                // Not retried here; a pull to refresh asks again.
                layout.setRefreshing(false);
            }
        });
    }

    private void searchUsers(int pageNumber, int perPage, String search) {
        // Unlike getUsers, this neither shows nor clears the refresh spinner. equals is called on
        // search, so it must be non-null; the text listener passes the text it has just stored in
        // query.
        ApiService.getInstance(context).getApi().listUsers(pageNumber, perPage, search, sPref.getString("auth_credentials", "")).enqueue(new Callback<List<User>>() {
            @Override
            public void onResponse(Call<List<User>> call, Response<List<User>> response) {
                // A late answer is ignored whole: typing "ab" then "abc" drops the "ab" answer if
                // it arrives after query became "abc". Unsuccessful responses show nothing.
                if (response.isSuccessful() && search.equals(query)) {
                    if (response.body() != null) {
                        // Search results replace the list instead of appending, and the next page
                        // and the scroll tracking start over from them.
                        userArrayList.clear();
                        userArrayList.addAll(response.body());
                        rvAdapterUsers.notifyDataSetChanged();
                        page = pageNumber + 1;
                        scrollListener.reset();
                    } else {
                        Snackbar.make(layout, response.message(), Snackbar.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<User>> call, Throwable t) {
                // Failures show their message whether or not the search text has changed since the
                // request.
                Snackbar.make(layout, t.getMessage(), Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
