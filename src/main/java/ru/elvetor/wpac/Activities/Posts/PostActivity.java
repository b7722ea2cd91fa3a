/*
 * Shows one post in a WebView with its author, date and time, and offers menu actions to open,
 * edit, delete or copy the link of that post. onCreate reads the post fields from the launching
 * intent. When the intent's "updated" flag is true, it fetches the post by id through ApiService
 * instead and fills the views in the Retrofit callback. The fields valueId and valueLink are
 * shared with onOptionsItemSelected, so the menu actions act on whatever id and link onCreate left
 * there. Every API call sends the "auth_credentials" string from the "settings" preferences, or an
 * empty string when none is saved.
 */
package ru.elvetor.wpac.Activities.Posts;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.elvetor.wpac.Activities.MainActivity;
import ru.elvetor.wpac.ApiService;
import ru.elvetor.wpac.Classes.Posts.Post;
import ru.elvetor.wpac.R;

public class PostActivity extends AppCompatActivity {
    private Context context;
    private SharedPreferences sPref;
    /**
     * Post id from the intent, -1 when the extra is missing; edit and delete use this field, while
     * the refetch reads the same extra from the intent again.
     */
    private int valueId;
    private String valueTitle;
    private String valueContent;
    private String valueAuthor;
    private String valueDate;
    private String valueTime;
    /**
     * Used by both the open-in-browser and copy-link actions; it stays null when the intent has no
     * "link" extra and no refetch has replaced it.
     */
    private String valueLink;
    private TextView author;
    private WebView content;
    /**
     * Set only by a successful refetch; it stays null on the intent-only path.
     */
    private Post post;
    private LinearLayout layout;
    private TextView date;
    private TextView time;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post);
        // These preferences hold the credentials string passed as the last argument of every API
        // call made from this screen.
        sPref = getSharedPreferences("settings", Context.MODE_PRIVATE);
        //Init content
        context = getBaseContext();
        final Intent intent = getIntent();
        //Get parcels
        valueId = intent.getIntExtra("id", -1);
        // When the post is refetched, these intent strings are not shown, and valueLink is
        // replaced by the fetched post's link.
        valueTitle = intent.getStringExtra("title");
        valueContent = intent.getStringExtra("content");
        valueAuthor = intent.getStringExtra("author");
        valueDate = intent.getStringExtra("date");
        valueTime = intent.getStringExtra("time");
        valueLink = intent.getStringExtra("link");
        //Init layout
        layout = findViewById(R.id.layout);
        //Init toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar must run first so that getSupportActionBar returns this toolbar, and
        // the titles set later land on it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Init views
        content = findViewById(R.id.content);
        author = findViewById(R.id.author);
        date = findViewById(R.id.date);
        time = findViewById(R.id.time);
        // On this path the views stay empty until the request answers; on failure or a non-2xx
        // response only a Snackbar appears, and the title, content, author, date and time remain
        // unset.
        if (intent.getBooleanExtra("updated", false)) { //if post was modified
            ApiService.getInstance(context).getApi().retrievePost(getIntent().getIntExtra("id", -1), null,
                    sPref.getString("auth_credentials", "")).enqueue(new Callback<Post>() { //get new data
                @Override
                @SuppressLint("ClickableViewAccessibility") //this line is start of onTouch set to disable selecting text
                public void onResponse(Call<Post> call, Response<Post> response) {
                    if (response.isSuccessful()) {
                        //Set the new content
                        post = response.body();
                        // The rendered title can carry HTML entities or tags, so Html.fromHtml
                        // turns it into plain text before it becomes the action bar title.
                        getSupportActionBar().setTitle(Html.fromHtml(post.getTitle().getRendered()).toString()); //title
                        valueLink = post.getLink();
                        // The styles string from resources is prepended to the trimmed rendered
                        // body; with a null base URL the page is loaded against about:blank rather
                        // than the post's site.
                        content.loadDataWithBaseURL(null, getString(R.string.web_view_styles) + response.body().getContent().getRendered().trim(), "text/html", "UTF-8", null);
                        content.setBackgroundColor(Color.TRANSPARENT); //transparent background
                        content.setOnTouchListener(new View.OnTouchListener() { //disable long press and selecting text
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Consuming only ACTION_MOVE keeps drag gestures from reaching the
                                // WebView, while down and up events return false and are still
                                // delivered to it.
                                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                    return true;
                                }
                                return false;
                            }
                        }); //end onTouch to disable selecting text
                        // Takes the first entry of the embedded author list, so that list must
                        // hold at least one author or get(0) throws.
                        author.setText(String.valueOf( post.getEmbedded().getAuthor().get(0).getName()));
                        SimpleDateFormat simpleDateFormat;
                        Date parsedDate;
                        SimpleDateFormat dateFormat;
                        SimpleDateFormat timeFormat;
                        // These locals shadow the date and time fields, which is why the views
                        // below are reached through PostActivity.this.
                        String date = null;
                        String time = null;
                        try {
                            // Parses the post's date string once with the wp_date_format pattern,
                            // then formats the same Date twice, with date_format and with
                            // time_format; if parsing fails, both strings stay null and the views
                            // are given null text.
                            simpleDateFormat = new SimpleDateFormat(context.getString(R.string.wp_date_format));
                            parsedDate = simpleDateFormat.parse(response.body().getDate());
                            dateFormat = new SimpleDateFormat(context.getString(R.string.date_format));
                            timeFormat = new SimpleDateFormat(context.getString(R.string.time_format));
                            date = dateFormat.format(parsedDate);
                            time = timeFormat.format(parsedDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        PostActivity.this.date.setText(date);
                        PostActivity.this.time.setText(time);

                    } else { //else when response is not successful
                        Snackbar.make(layout, getString(R.string.unknown_error), Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<Post> call, Throwable t) { //else when request is failed
                    Snackbar.make(layout, getString(R.string.unknown_error), Snackbar.LENGTH_LONG).show();
                }
            });
        } else { //else if post was not modified
            //Set all contents
            getSupportActionBar().setTitle(valueTitle); //title
            // Intent content is used as given, without the trim applied to fetched content.
            content.loadDataWithBaseURL(null, getString(R.string.web_view_styles) + valueContent, "text/html", "UTF-8", null); //load web view
            content.setBackgroundColor(Color.TRANSPARENT); //transparent background for post content
            content.setOnTouchListener(new View.OnTouchListener() { //disable long press and selecting text
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                    return false;
                }
            }); //end onTouch to disable selecting text
            author.setText(valueAuthor); //set author
            date.setText(valueDate); //set date
            time.setText(valueTime); //set time
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_post, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        Intent intentBrowser;
        AlertDialog.Builder builder;
        AlertDialog alert;
        Intent intentPostEdit;
        switch (id) {
            // The Up arrow enabled in onCreate arrives as android.R.id.home; finishing returns to
            // whatever screen lies below instead of starting a parent activity.
            case android.R.id.home:
                finish();
                return true;

            case R.id.open_in_browser:
                // Uses the link from the intent, or the fetched post's link after a refetch.
                intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(valueLink));
                // The implicit VIEW intent leaves the choice of app to the system.
                startActivity(intentBrowser);
                return true;

            case R.id.edit:
                // Starts the editor with only the id, which is -1 if this screen was opened
                // without one; this screen stays open underneath.
                intentPostEdit = new Intent(this, PostEditorActivity.class);
                intentPostEdit.putExtra("id", valueId);
                startActivity(intentPostEdit);
                return true;

            case R.id.delete:
                // Deletion runs only from the positive button; Cancel, and with
                // setCancelable(true) also Back or an outside tap, just closes the dialog.
                builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.are_you_sure))
                        .setMessage(getString(R.string.post_deletion_dialog_message))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                        .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Sends the post id, false and the stored credentials to
                                // deletePost; the request is asynchronous, so the dialog is
                                // already gone when the answer arrives.
                                ApiService.getInstance(context).getApi().deletePost(valueId, false, sPref.getString("auth_credentials", ""))
                                        .enqueue(new Callback<Post>() {
                                            @Override
                                            public void onResponse(Call<Post> call, Response<Post> response) {
                                                if (response.isSuccessful()) {
                                                    // If post was deleted, user must be moved to MainActivity
                                                    Intent intent = new Intent(PostActivity.this, MainActivity.class);
                                                    // A successful delete opens MainActivity and
                                                    // finishes this screen, so Back cannot return to the
                                                    // deleted post.
                                                    startActivity(intent);
                                                    finish();
                                                } else {
                                                    // Shows the HTTP reason phrase here, and the
                                                    // exception message in onFailure, instead of the
                                                    // generic unknown_error text used by the refetch.
                                                    Snackbar.make(findViewById(R.id.layout), response.message(), Snackbar.LENGTH_LONG).show();
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<Post> call, Throwable t) {
                                                Snackbar.make(findViewById(R.id.layout), t.getMessage(), Snackbar.LENGTH_LONG).show();
                                            }
                                        });
                            }
                        });
                alert = builder.create();
                alert.show();
                return true;

            case R.id.copy_link:
                // context is the base context saved in onCreate, and the clipboard service is
                // taken from it.
                ClipboardManager clipboard =
                        (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the same link as "Open in browser", labelled "post link".
                ClipData clip = ClipData.newPlainText("post link", valueLink);
                clipboard.setPrimaryClip(clip);
                Snackbar.make(layout, getString(R.string.link_copied), Snackbar.LENGTH_SHORT).show();
                return true;

            default:
                // Items not handled above fall through to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }
}
