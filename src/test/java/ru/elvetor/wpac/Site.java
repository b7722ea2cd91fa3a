package ru.elvetor.wpac;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The local WordPress that tools/wordpress.sh started, and what the tests do with it.
 */
public class Site {
    private static final Properties site = new Properties();
    private static final OkHttpClient client = new OkHttpClient();

    static {
        try (FileReader reader = new FileReader(System.getProperty("wordpress.env"))) {
            site.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("Start the site with tools/wordpress.sh start", e);
        }
    }

    public static String url() {
        return site.getProperty("url");
    }

    public static String password() {
        return site.getProperty("password");
    }

    public static String credentials() {
        return Credentials.basic("admin", password());
    }

    /** Leaves the preferences as a sign-in as admin does, for a process that starts afresh. */
    public static void signIn() {
        ReflectionHelpers.setStaticField(ApiService.class, "mInstance", null);
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("site_host", url())
                .putString("auth_credentials", credentials())
                .putInt("userId", 1)
                .putString("userName", "Site Admin")
                .putString("userEmail", "admin@example.com")
                .putString("userAvatar", url() + "/wp-content/avatar.png")
                .commit();
    }

    /**
     * Points the app at a server on this machine that takes each request and hangs up on it, so
     * that every call fails; returns how many requests it has taken.
     */
    public static AtomicInteger hangingUp() {
        AtomicInteger requests = new AtomicInteger();
        try {
            ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread thread = new Thread(() -> {
                while (true) {
                    try (Socket request = server.accept()) {
                        requests.incrementAndGet();
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            thread.setDaemon(true);
            thread.start();
            RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                    .putString("site_host", "http://127.0.0.1:" + server.getLocalPort()).commit();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ReflectionHelpers.setStaticField(ApiService.class, "mInstance", null);
        return requests;
    }

    /** An item as the site holds it, with its raw fields and status, such as "posts/5". */
    public static JsonObject item(String path) {
        return rest("GET", path + "?context=edit", null).getAsJsonObject();
    }

    /** Calls the REST API as admin, outside the app. */
    public static JsonElement rest(String method, String path, String json) {
        Request request = new Request.Builder()
                .url(url() + "/wp-json/wp/v2/" + path)
                .header("Authorization", credentials())
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json))
                .build();
        try (Response response = client.newCall(request).execute()) {
            return new JsonParser().parse(response.body().string());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The id of the first user the search finds. */
    public static int userId(String search) {
        return rest("GET", "users?search=" + search, null).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsInt();
    }

    /** The newest seeded post, the one with the featured image and the seeded comments. */
    public static JsonObject featuredPost() {
        return rest("GET", "posts?slug=seeded-post-14-its-feature", null).getAsJsonArray().get(0).getAsJsonObject();
    }

    /** Runs the main looper, with the clock going on, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Lets a second pass on the clock, which starts near 0 here: the app's one-second guards
     * against double taps then let the next tap through, as on a device that has been up a while.
     */
    public static void aSecondLater() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The view holder at that position, scrolled into sight. */
    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The position of the first row that shows the text in the view with that id, or -1. */
    public static int find(RecyclerView list, int viewId, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            if (text.equals(text(row(list, position).itemView, viewId))) {
                return position;
            }
        }
        return -1;
    }

    /** The text of the view with that id in the row or screen. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Pulls to refresh: SwipeRefreshLayout has no public way to fire its listener. */
    public static void refresh(SwipeRefreshLayout layout) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    /** Pulls to refresh while every call fails, and waits for the spinner to stop. */
    public static void refreshFailing(SwipeRefreshLayout layout) {
        hangingUp();
        refresh(layout);
        waitFor(() -> !layout.isRefreshing());
    }

    /** The text of the snackbar the activity shows, or null. */
    public static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
