/*
 * Edits a comment in one of three modes chosen from the launching intent: an id extra loads that
 * comment for editing, a parent_id extra starts a reply, and neither starts a new comment. A
 * loading dialog is shown first and hidden once the author row and text are filled, either from
 * the fetched comment or from the signed-in user. Tapping the author row opens a picker whose text
 * box queries users as it changes and lists them through ACAdapterUsers; choosing one comes back
 * through onAuthorClick, which records the author id. Submitting builds an EditableComment, turns
 * it into a JSON body with Gson and calls update or create, returning to MainActivity's comments
 * view on success. Each request sends the credential string saved under auth_credentials.
 */
package ru.elvetor.wpac.Activities.Comments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.elvetor.wpac.Activities.MainActivity;
import ru.elvetor.wpac.ApiService;
import ru.elvetor.wpac.Classes.Comments.Comment;
import ru.elvetor.wpac.Classes.Comments.EditableComment;
import ru.elvetor.wpac.Classes.Users.User;
import ru.elvetor.wpac.R;

public class CommentEditorActivity extends AppCompatActivity implements OnAuthorClickListener {

    private Context context;
    private SharedPreferences sPref;
    /**
     * alert is the loading dialog from onCreate; authorPickerDialog is the picker currently open,
     * kept so that onAuthorClick can dismiss it.
     */
    private AlertDialog alert, authorPickerDialog;
    private Gson gson;
    private Toolbar toolbar;
    private ConstraintLayout layout, authorLayout;

    private EditText content;
    private TextView name, email;
    private ImageView photo;
    private Button submit, cancel;

    // Users autocomplete
    private ArrayList<User> usersArrayList;
    /**
     * Adapter over usersArrayList; the picker's text watcher refills that list and notifies this
     * adapter.
     */
    private ACAdapterUsers arrayAdapter;

    /**
     * Comment fetched in edit mode; it supplies the initial fields and the status kept on update.
     */
    private Comment comment;
    private EditableComment editableComment;
    /**
     * Id of the author picked from the list; null means no listed user is chosen, and the
     * displayed name is sent instead.
     */
    private Integer authorId;

    /**
     * Time of the last accepted submit tap, used to ignore taps less than a second apart.
     */
    private long mLastClickTime = 0;

    /**
     * Edit mode is set when an id extra is present and reply mode when only parent_id is; both
     * false means a new comment.
     */
    private boolean isEditAction = false;
    private boolean isReplyAction = false;
    /**
     * When true, the next text change in the picker keeps authorId and resets this flag instead of
     * clearing the id.
     */
    private boolean authorSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_editor);

        context = this;

        sPref = getSharedPreferences("settings", MODE_PRIVATE);
        gson = new GsonBuilder().create();

        // The dialog cannot be cancelled, so the screen stays blocked until updateTheData or a
        // load error hides it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.alert_loading)
                .setCancelable(false);
        alert = builder.create(); alert.show();

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.baseline_arrow_back_24);
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentEditorActivity.this.onBackPressed();
                    }
                }
        );

        layout = findViewById(R.id.layout);

        submit = findViewById(R.id.submit);

        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        authorLayout = findViewById(R.id.authorLayout);
        photo = findViewById(R.id.photo);
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        content = findViewById(R.id.content);

        // -1 is the default that means the extra is absent; both ids are read once and captured by
        // the listeners below.
        final int id = getIntent().getIntExtra("id", -1);
        final int parentId = getIntent().getIntExtra("parent_id", -1);

        if(id != -1) {
            isEditAction = true;

            toolbar.setTitle(getString(R.string.edit));
            submit.setText(getString(R.string.update));

            // The comment must arrive before updateTheData runs, because in edit mode that method
            // reads its fields.
            ApiService.getInstance(context).getApi().retrieveComment(id, null, sPref.getString("auth_credentials", ""))
                .enqueue(new Callback<Comment>() {
                    @Override
                    public void onResponse(Call<Comment> call, Response<Comment> response) {
                        if(response.isSuccessful()) {
                            comment = response.body();

                            updateTheData();
                        } else {
                            Snackbar.make(layout, response.message(), Snackbar.LENGTH_LONG).show();
                            alert.hide();
                        }
                    }

                    @Override
                    public void onFailure(Call<Comment> call, Throwable t) {
                        Snackbar.make(layout, t.getMessage(), Snackbar.LENGTH_LONG).show();
                        alert.hide();
                    }
                });
        } else {
            editableComment = new EditableComment();

            // New and reply modes need no fetch here; updateTheData loads the signed-in user as
            // the default author.
            updateTheData();

            if(parentId != -1) {
                isReplyAction = true;

                toolbar.setTitle(getString(R.string.reply));
                submit.setText(getString(R.string.reply));
            } else {
                toolbar.setTitle(getString(R.string.new_comment));
                submit.setText(getString(R.string.create));
            }
        }

        // The list starts empty and is shared with the adapter, which reads it directly.
        usersArrayList = new ArrayList<>();

        arrayAdapter = new ACAdapterUsers(this, R.layout.ac_author, usersArrayList, this);

        authorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker dialog is built on each tap, but all of them share the same adapter
                // and list, so the last results are still present when the picker reopens.
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_AlertDialog);
                View authorPickerLayout = getLayoutInflater().inflate(R.layout.fragment_author_picker, null);
                builder.setView(authorPickerLayout)
                        .setCancelable(true);
                authorPickerDialog = builder.create(); authorPickerDialog.show();

                final AutoCompleteTextView author = authorPickerLayout.findViewById(R.id.author);
                // Focus and the soft keyboard are requested from a posted task so they run after
                // the dialog's view is attached, which lets the keyboard open straight away.
                author.post(new Runnable() {
                    @Override
                    public void run() {
                        author.requestFocusFromTouch();
                        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(author, 0);
                    }
                });
                author.setAdapter(arrayAdapter);
                author.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Any typing clears a previously picked author unless authorSelected marks
                        // the change as coming from a pick, so editing the text drops the picked
                        // id and shows the email line again.
                        if(!authorSelected) {
                            authorId = null;

                            email.setVisibility(View.VISIBLE);
                        } else {
                            authorSelected = false;
                        }

                        // An empty box empties the suggestions without a request. Otherwise each
                        // change sends a users query with the arguments 1 and 10 and the current
                        // text, and a reply replaces the whole list.
                        if(s.toString().isEmpty()) {
                            usersArrayList.clear();
                            arrayAdapter.notifyDataSetChanged();
                        } else {
                            ApiService.getInstance(context).getApi().listUsers(1, 10, s.toString(), sPref.getString("auth_credentials", ""))
                                .enqueue(new Callback<List<User>>() {
                                @Override
                                public void onResponse(Call<List<User>> call, Response<List<User>> response) {
                                    if(response.isSuccessful()) {
                                        // A successful reply with a null body leaves the previous
                                        // suggestions in place.
                                        if(response.body() != null) {
                                            usersArrayList.clear();
                                            usersArrayList.addAll(response.body());

                                            arrayAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        Snackbar.make(layout, response.message(), Snackbar.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<List<User>> call, Throwable t) {
                                    Snackbar.make(layout, t.getMessage(), Snackbar.LENGTH_LONG).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps within 1000 ms of the last accepted tap are ignored. For example, after an
                // accepted tap at 1000 ms, a tap at 1500 ms does nothing while one at 2100 ms goes
                // ahead.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Name and content must both be non-empty; the name comes from the author row,
                // which is filled from the loaded author or from a pick.
                if(name.getText().toString().isEmpty() || content.getText().toString().isEmpty()) {
                    Snackbar.make(layout, getString(R.string.error_incorrect_data), Snackbar.LENGTH_LONG).show();
                } else {
                    // A new object is built for each submit so no fields carry over from an
                    // earlier attempt. Only reply mode sets parent and post, with post read from
                    // the post extra (default -1).
                    editableComment = new EditableComment();
                    if(isReplyAction) {
                        editableComment.setParent(parentId);
                        editableComment.setPost(getIntent().getIntExtra("post", -1));
                    }

                    // A picked user is sent by id; otherwise only the displayed name is sent as
                    // the author name.
                    if(authorId != null) {
                        editableComment.setAuthor(authorId);
                    } else {
                        editableComment.setAuthorName(name.getText().toString());
                    }

                    editableComment.setContent(content.getText().toString());
                    // Editing keeps the loaded comment's status; new comments and replies are sent
                    // as approved.
                    editableComment.setStatus(isEditAction ? comment.getStatus() : "approved");

                    // Gson turns the object into JSON, which is sent as the request body with a
                    // UTF-8 JSON media type.
                    RequestBody requestBody = RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"),
                        gson.toJson(editableComment)
                    );

                    // Update targets the id from the intent, while create needs none. On success
                    // both open MainActivity with fragment set to comments; on failure both show a
                    // snackbar and leave the form as it is.
                    if(isEditAction) {
                        ApiService.getInstance(context).getApi().updateComment(id, requestBody, sPref.getString("auth_credentials", ""))
                            .enqueue(new Callback<Comment>() {
                                @Override
                                public void onResponse(Call<Comment> call, Response<Comment> response) {
                                    if(response.isSuccessful()) {
                                        Intent intent = new Intent(context, MainActivity.class);
                                        intent.putExtra("fragment", "comments");
                                        startActivity(intent);
                                    } else {
                                        Snackbar.make(layout, response.message(), Snackbar.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<Comment> call, Throwable t) {
                                    Snackbar.make(layout, t.getMessage(), Snackbar.LENGTH_LONG).show();
                                }
                            });
                    } else {
                        ApiService.getInstance(context).getApi().createComment(requestBody, sPref.getString("auth_credentials", ""))
                            .enqueue(new Callback<Comment>() {
                                @Override
                                public void onResponse(Call<Comment> call, Response<Comment> response) {
                                    if(response.isSuccessful()) {
                                        Intent intent = new Intent(context, MainActivity.class);
                                        intent.putExtra("fragment", "comments");
                                        startActivity(intent);
                                    } else {
                                        Snackbar.make(layout, response.toString(), Snackbar.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<Comment> call, Throwable t) {
                                    Snackbar.make(layout, t.toString(), Snackbar.LENGTH_LONG).show();
                                }
                            });
                    }
                }
            }
        });
    }

    /**
     * Fills the author row and text. In edit mode it copies them from comment and converts the
     * rendered HTML to plain text; otherwise it requests the signed-in user and fills the row when
     * the reply arrives. The loading dialog is hidden at the end of the method, which in the
     * second case is before that reply arrives.
     */
    private void updateTheData() {
        if(isEditAction) {
            Picasso.with(context)
                    .load(comment.getAuthorAvatarUrls().get96())
                    .transform(new RoundedCornersTransformation(100, 0))
                    .into(photo);
            name.setText(comment.getAuthorName());
            email.setText(comment.getAuthorEmail());

            // The flags overload of fromHtml exists from API 24, and older devices use the
            // one-argument form; trim drops the leading and trailing whitespace and line breaks
            // left by the conversion.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                content.setText(Html.fromHtml(comment.getContent().getRendered(), Html.FROM_HTML_MODE_COMPACT).toString().trim());
            } else {
                content.setText(Html.fromHtml(comment.getContent().getRendered()).toString().trim());
            }
        } else {
            ApiService.getInstance(context).getApi().retrieveUserMe(sPref.getString("auth_credentials", ""))
                .enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        if(response.isSuccessful()) {
                            Picasso.with(context)
                                .load(response.body().getAvatarUrls().get96())
                                .transform(new RoundedCornersTransformation(100, 0))
                                .into(photo);
                            name.setText(response.body().getName());
                            email.setText(response.body().getAuthorEmail());
                        } else {
                            Snackbar.make(layout, response.toString(), Snackbar.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        Snackbar.make(layout, t.toString(), Snackbar.LENGTH_LONG).show();
                    }
                });
        }
        alert.hide();
    }

    /**
     * Called by the adapter when a suggestion is tapped. It shows the chosen author's details,
     * stores the id so that submit sends it, and closes the picker.
     */
    @Override
    public void onAuthorClick(int id, String authorName, String authorEmail, String authorAvatar) {
        name.setText(authorName);
        email.setText(authorEmail);
        Picasso.with(context)
                .load(authorAvatar)
                .transform(new RoundedCornersTransformation(100, 0))
                .into(photo);

        authorId = id;

        authorPickerDialog.dismiss();
    }
}
