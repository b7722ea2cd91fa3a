/*
 * Runs a post editor screen that either creates a new post or loads an existing one by the "id"
 * extra, edits it in an Aztec visual/source editor pair, and sends it as JSON through Retrofit.
 * onCreate wires the editor, plugins and toolbar, shows a loading dialog and starts the optional
 * load. The submit menu item builds an EditablePost, checks it and calls create or update, then
 * opens PostActivity. Picked or captured media pass from permission checks through
 * onActivityResult into the editor, where a timed progress overlay runs. mediaPath is shared
 * between launching a picker, handling its result and saving instance state.
 */
package ru.elvetor.wpac.Activities.Posts;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.wordpress.android.util.ImageUtils;
import org.wordpress.android.util.PermissionUtils;
import org.wordpress.aztec.Aztec;
import org.wordpress.aztec.AztecAttributes;
import org.wordpress.aztec.AztecText;
import org.wordpress.aztec.Html;
import org.wordpress.aztec.ITextFormat;
import org.wordpress.aztec.glideloader.GlideImageLoader;
import org.wordpress.aztec.glideloader.GlideVideoThumbnailLoader;
import org.wordpress.aztec.plugins.CssUnderlinePlugin;
import org.wordpress.aztec.plugins.IMediaToolbarButton;
import org.wordpress.aztec.plugins.shortcodes.AudioShortcodePlugin;
import org.wordpress.aztec.plugins.shortcodes.CaptionShortcodePlugin;
import org.wordpress.aztec.plugins.shortcodes.VideoShortcodePlugin;
import org.wordpress.aztec.plugins.shortcodes.extensions.VideoPressExtensionsKt;
import org.wordpress.aztec.plugins.wpcomments.HiddenGutenbergPlugin;
import org.wordpress.aztec.plugins.wpcomments.WordPressCommentsPlugin;
import org.wordpress.aztec.plugins.wpcomments.toolbar.MoreToolbarButton;
import org.wordpress.aztec.plugins.wpcomments.toolbar.PageToolbarButton;
import org.wordpress.aztec.source.SourceViewEditText;
import org.wordpress.aztec.toolbar.AztecToolbar;
import org.wordpress.aztec.toolbar.IAztecToolbarClickListener;
import org.xml.sax.Attributes;

import retrofit2.Call;
import retrofit2.Response;

import ru.elvetor.wpac.ApiService;
import ru.elvetor.wpac.Classes.Posts.EditablePost;
import ru.elvetor.wpac.Classes.Posts.Post;
import ru.elvetor.wpac.R;
import ru.elvetor.wpac.Utilities.Editor.MediaToolbarCameraButton;
import ru.elvetor.wpac.Utilities.Editor.MediaToolbarGalleryButton;

public class PostEditorActivity extends AppCompatActivity implements AztecText.OnImageTappedListener, AztecText.OnVideoTappedListener, AztecText.OnAudioTappedListener, AztecText.OnMediaDeletedListener, AztecText.OnVideoInfoRequestedListener, IAztecToolbarClickListener, ActivityCompat.OnRequestPermissionsResultCallback, PopupMenu.OnMenuItemClickListener, Toolbar.OnMenuItemClickListener {

    /**
     * Serializes each EditablePost into the JSON request body on submit.
     */
    private Gson gson;
    /**
     * The "settings" preferences; "auth_credentials" is read from here for every API call, and an
     * empty string is sent when it is absent.
     */
    private SharedPreferences sPref;
    private ConstraintLayout layout;
    private Toolbar toolbar;

    /**
     * Non-cancellable loading dialog; every exit path of the initial load hides it.
     */
    private AlertDialog alertLoading;
    /**
     * Only set by showMediaUploadDialog; its visibility is written to the saved state so it can be
     * shown again after recreation.
     */
    private AlertDialog mediaUploadDialog;

    private EditText title;
    /**
     * Either the post returned by retrievePost or a fresh Post for a new one; the settings menu
     * item reads its id.
     */
    private Post post;
    /**
     * Rebuilt from the title and editor HTML on every accepted submit tap.
     */
    private EditablePost editablePost;

    private Context context;
    /**
     * elapsedRealtime of the last accepted submit tap, used to drop repeated taps within one
     * second.
     */
    private long mLastClickTime = 0;

    /**
     * Post id from the launching intent, or -1 when none was given.
     */
    private int id;
    private boolean isEditAction = false;

    private PopupMenu mediaMenu;

    private Handler invalidateOptionsHandler;
    private Runnable invalidateOptionsRunnable;

    /**
     * Permission request codes; onRequestPermissionsResult matches them to re-run the same media
     * option once access is granted.
     */
    private final int MEDIA_CAMERA_PHOTO_PERMISSION_REQUEST_CODE = 1001;
    private final int MEDIA_CAMERA_VIDEO_PERMISSION_REQUEST_CODE = 1002;
    private final int MEDIA_PHOTOS_PERMISSION_REQUEST_CODE = 1003;
    private final int MEDIA_VIDEOS_PERMISSION_REQUEST_CODE = 1004;

    /**
     * Activity request codes; onActivityResult uses them to decide how the returned media is read
     * and inserted.
     */
    private final int REQUEST_MEDIA_CAMERA_PHOTO = 2001;
    private final int REQUEST_MEDIA_CAMERA_VIDEO = 2002;
    private final int REQUEST_MEDIA_PHOTO = 2003;
    private final int REQUEST_MEDIA_VIDEO = 2004;

    private Aztec aztec;
    /**
     * File name of the last camera photo, built from the current time in milliseconds.
     */
    private String mediaFile;
    /**
     * Absolute file path for a camera photo, or a content URI string for picked media; becomes the
     * inserted element's src.
     */
    private String mediaPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only RESULT_OK results are handled; cancelled or failed results go straight to super.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_MEDIA_CAMERA_PHOTO) {
                // Marks the decoded bitmap as 160 dpi; no target density is set, so its pixel size
                // is not rescaled.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDensity = DisplayMetrics.DENSITY_DEFAULT;

                // The camera wrote to the path chosen before launch through EXTRA_OUTPUT, so the
                // field is read rather than the result intent.
                Bitmap bitmap = BitmapFactory.decodeFile(mediaPath, options);
                insertImageAndSimulateUpload(bitmap, mediaPath);
            } else if (requestCode == REQUEST_MEDIA_PHOTO) {
                // The picker returns a content URI, stored as a string so it can become the
                // element's src.
                mediaPath = data.getData().toString();
                InputStream inputStream = null;
                try {
                    // A content URI has to be opened through the ContentResolver; it cannot be
                    // decoded as a file path.
                    inputStream = getContentResolver().openInputStream(Uri.parse(mediaPath));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDensity = DisplayMetrics.DENSITY_DEFAULT;

                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                insertImageAndSimulateUpload(bitmap, mediaPath);
            } else {
                // For captured video only mediaPath is updated from the returned URI.
                if(requestCode == REQUEST_MEDIA_CAMERA_VIDEO){
                    mediaPath = data != null ? data.getData().toString() : null;
                }
                else if(requestCode == REQUEST_MEDIA_VIDEO){
                    mediaPath = data != null ? data.getData().toString() : null;
                    // The thumbnail loads asynchronously at the screen width; insertion happens
                    // only in onThumbnailLoaded, so a failed load inserts nothing.
                    aztec.getVisualEditor().getVideoThumbnailGetter()
                            .loadVideoThumbnail(mediaPath, new Html.VideoThumbnailGetter.Callbacks() {
                                @Override
                                public void onThumbnailLoading(Drawable placeHolder) {
                                }

                                @Override
                                public void onThumbnailFailed() {
                                }

                                @Override
                                public void onThumbnailLoaded(Drawable drawable) {
                                    // Draws the thumbnail drawable into an ARGB bitmap at its
                                    // intrinsic size, so the video goes through the same scaling
                                    // and insertion path as a photo.
                                    Bitmap b = Bitmap.createBitmap(
                                            drawable.getIntrinsicWidth(),
                                            drawable.getIntrinsicHeight(),
                                            Bitmap.Config.ARGB_8888
                                    );
                                    Canvas canvas = new Canvas(b);
                                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                    drawable.draw(canvas);
                                    // mediaPath is read from the field when the callback runs, not
                                    // when the load started.
                                    insertVideoAndSimulateUpload(b, mediaPath);
                                }
                            }, getResources().getDisplayMetrics().widthPixels);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void insertImageAndSimulateUpload(Bitmap originalBitmap, String mediaPath) {
        // Scales the bitmap against the editor's maximum image width by its longest side before it
        // is wrapped in a drawable.
        int maxWidth = aztec.getVisualEditor().getMaxImagesWidth();
        Bitmap resizedBitmap = ImageUtils.getScaledBitmapAtLongestSide(originalBitmap, maxWidth);

        // false means no "video" attribute, so no play icon appears when the upload finishes.
        Pair<String, AztecAttributes> mediaAttributes = generateAttributesForMedia(mediaPath, false);
        String id = mediaAttributes.first;
        AztecAttributes attributes = mediaAttributes.second;
        // The element must exist in the editor before insertMediaAndSimulateUpload, whose
        // predicate finds it by id.
        aztec.getVisualEditor().insertImage(new BitmapDrawable(getResources(), resizedBitmap), attributes);

        insertMediaAndSimulateUpload(id, attributes);
        // Toggles the media toolbar once the element is in place.
        aztec.getToolbar().toggleMediaToolbar();
    }

    /**
     * Same flow as insertImageAndSimulateUpload, but the element goes in as a video. isVideo is
     * true, so the "video" attribute later gets the play icon overlay.
     */
    public final void insertVideoAndSimulateUpload(Bitmap originalBitmap, String mediaPath) {
        int maxWidth = aztec.getVisualEditor().getMaxImagesWidth();
        Bitmap resizedBitmap = ImageUtils.getScaledBitmapAtLongestSide(originalBitmap, maxWidth);

        // true adds the "video" attribute that the finishing step swaps for a play icon.
        Pair<String, AztecAttributes> mediaAttributes = generateAttributesForMedia(mediaPath, true);
        String id = mediaAttributes.first;
        AztecAttributes attributes = mediaAttributes.second;
        // Inserted as a video element carrying the thumbnail drawable and the generated
        // attributes.
        aztec.getVisualEditor().insertVideo(new BitmapDrawable(getResources(), resizedBitmap), attributes);

        insertMediaAndSimulateUpload(id, attributes);
        aztec.getToolbar().toggleMediaToolbar();
    }

    /**
     * Returns a Pair whose first value is the id and second the AztecAttributes. The id is a
     * random value in [0, Integer.MAX_VALUE), so it is never negative. "uploading" is what the
     * HTML-mode check looks for. Only a true isVideo adds "video", which later gets the play icon
     * overlay.
     */
    private Pair<String, AztecAttributes> generateAttributesForMedia(String mediaPath, boolean isVideo) {
        // A new Random each call; the id ties the element to its overlays and progress updates.
        String id = String.valueOf(new Random().nextInt(Integer.MAX_VALUE));

        AztecAttributes attributes = new AztecAttributes();
        // src holds the file path or URI string exactly as passed in.
        attributes.setValue("src", mediaPath);
        attributes.setValue("id", id);
        attributes.setValue("uploading", "true");
        if (isVideo) {
            attributes.setValue("video", "true");
        }

        return new Pair<>(id, attributes);
    }

    private void insertMediaAndSimulateUpload(final String id, final AztecAttributes attributes) {
        // Matches the single element whose "id" attribute equals the generated id; every overlay
        // and attribute update below goes through it.
        final AztecText.AttributePredicate predicate = new AztecText.AttributePredicate() {
            @Override
            public boolean matches(@NotNull Attributes attributes) {
                return id.equals(attributes.getValue("id"));
            }
        };

        // Overlay slot 0 is a black fill at alpha 0x80, 128 of 255, so about half opacity over the
        // whole media.
        aztec.getVisualEditor().setOverlay(predicate, 0, new ColorDrawable(0x80000000), Gravity.FILL);
        // Attributes are re-applied after each overlay change so the element's span picks up the
        // new overlay.
        aztec.getVisualEditor().updateElementAttributes(predicate, attributes);
        Drawable progressDrawable = ContextCompat.getDrawable(PostEditorActivity.this, android.R.drawable.progress_horizontal);
        // A progress bar drawable with zero width and a height of 4 pixels, placed in overlay slot
        // 1 at the top.
        progressDrawable.setBounds(0, 0, 0, 4);
        aztec.getVisualEditor().setOverlay(predicate, 1, progressDrawable, Gravity.TOP);
        aztec.getVisualEditor().updateElementAttributes(predicate, attributes);

        // Each run first shows the current level and then advances it by 2000. The five posts
        // below run it at 0, 2, 4, 6 and 8 seconds with levels 0, 2000, 4000, 6000 and 8000. After
        // the fifth run progress reaches 10000, the top of the Drawable level range, and the
        // upload is finalized. Each upload has its own progress, so another one does not move it.
        Runnable runnable = new Runnable() {
            private int progress = 0;

            @Override
            public void run() {
                // Sets the level of the slot 1 progress drawable, then re-applies attributes and
                // resets the span so the new level is drawn.
                aztec.getVisualEditor().setOverlayLevel(predicate, 1, progress);
                aztec.getVisualEditor().updateElementAttributes(predicate, attributes);
                aztec.getVisualEditor().resetAttributedMediaSpan(predicate);

                progress += 2000;

                if (progress >= 10000) {
                    // Removing "uploading" is what lets the HTML mode toggle proceed for this
                    // element.
                    attributes.removeAttribute(attributes.getIndex("uploading"));
                    aztec.getVisualEditor().clearOverlays(predicate);
                    // For video the dimming and progress overlays are replaced by a centered play
                    // icon in slot 0, and the "video" marker is dropped.
                    if (attributes.hasAttribute("video")) {
                        attributes.removeAttribute(attributes.getIndex("video"));
                        aztec.getVisualEditor().setOverlay(predicate, 0, ContextCompat.getDrawable(context, android.R.drawable.ic_media_play), Gravity.CENTER);
                    }
                    aztec.getVisualEditor().updateElementAttributes(predicate, attributes);
                }
            }
        };

        // Each Handler binds to the looper of the thread creating it, here the main thread, so
        // every run touches the editor on the UI thread.
        new Handler().post(runnable);
        new Handler().postDelayed(runnable, 2000);
        new Handler().postDelayed(runnable, 4000);
        new Handler().postDelayed(runnable, 6000);
        new Handler().postDelayed(runnable, 8000);

        // Redraws the editor text once the overlays have been set.
        aztec.getVisualEditor().refreshText();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post_editor);
        context = this;

        // Private preferences file shared with other screens through the "auth_credentials" key.
        sPref = getSharedPreferences("settings", MODE_PRIVATE);
        gson = new GsonBuilder().create();
        AlertDialog.Builder builderLoading = new AlertDialog.Builder(context);
        builderLoading.setView(R.layout.alert_loading).setCancelable(false);
        alertLoading = builderLoading.create();
        // The loading dialog cannot be cancelled. It is hidden right away for a new post and,
        // when editing, once the load has succeeded or failed.
        alertLoading.show();

        // The visual editor, the HTML source editor and the formatting toolbar that Aztec.with
        // binds together.
        final AztecText visualEditor = findViewById(R.id.visual);
        final SourceViewEditText sourceEditor = findViewById(R.id.source);
        final AztecToolbar formattingToolbar = findViewById(R.id.formatting_toolbar);

        // Both extra media buttons only show a snackbar when clicked.
        MediaToolbarGalleryButton galleryButton = new MediaToolbarGalleryButton(formattingToolbar);
        galleryButton.setMediaToolbarButtonClickListener(new IMediaToolbarButton.IMediaToolbarClickListener() {
            @Override
            public void onClick(@NotNull View view) {
                Snackbar.make(layout, getString(R.string.uploading_files_not_yet_available), Snackbar.LENGTH_SHORT).show();
            }
        });


        MediaToolbarCameraButton cameraButton = new MediaToolbarCameraButton(formattingToolbar);
        cameraButton.setMediaToolbarButtonClickListener(new IMediaToolbarButton.IMediaToolbarClickListener() {
            @Override
            public void onClick(@NotNull View view) {
                Snackbar.make(layout, getString(R.string.uploading_files_not_yet_available), Snackbar.LENGTH_SHORT).show();
            }
        });

        // This activity is registered as the toolbar click listener and as the listener for image,
        // video and audio taps, media deletion and video info requests.
        aztec = Aztec.with(visualEditor, sourceEditor, formattingToolbar, this)
                .setImageGetter(new GlideImageLoader(context))
                .setVideoThumbnailGetter(new GlideVideoThumbnailLoader(context))
                .setOnImageTappedListener(this)
                .setOnVideoTappedListener(this)
                .setOnAudioTappedListener(this)
                .setOnMediaDeletedListener(this)
                .setOnVideoInfoRequestedListener(this)
                .addPlugin(new WordPressCommentsPlugin(visualEditor))
                .addPlugin(new MoreToolbarButton(visualEditor))
                .addPlugin(new PageToolbarButton(visualEditor))
                .addPlugin(new CaptionShortcodePlugin(visualEditor))
                .addPlugin(new VideoShortcodePlugin())
                .addPlugin(new AudioShortcodePlugin())
                .addPlugin(new HiddenGutenbergPlugin(visualEditor))
                .addPlugin(galleryButton)
                .addPlugin(cameraButton);

        // Calypso mode is turned off in both editors before content is loaded.
        aztec.getVisualEditor().setCalypsoMode(false);
        aztec.getSourceEditor().setCalypsoMode(false);
        aztec.addPlugin(new CssUnderlinePlugin());

        invalidateOptionsHandler = new Handler();
        invalidateOptionsRunnable = new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        };

        toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_post_editor);
        // The activity handles toolbar menu clicks in onMenuItemClick; the submit item gets its
        // own listener below, which is asked first.
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationIcon(R.drawable.baseline_arrow_back_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.getMenu().findItem(R.id.submit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Taps within 1000 ms of the last accepted one are dropped; with a last tap at
                // 5000 ms, a tap at 5600 (600 apart) returns false and one at 6200 goes on.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return false;
                }
                // The time is stored before validation, so a tap rejected for empty input also
                // starts a new one-second window.
                mLastClickTime = SystemClock.elapsedRealtime();
                editablePost = new EditablePost();
                editablePost.setTitle(title.getText().toString());
                editablePost.setContent(aztec.getVisualEditor().toHtml(false));
                // Every submit sends the status "publish", for both new and updated posts.
                editablePost.setStatus("publish");
                // An empty title or empty editor HTML stops the submit with an error snackbar and
                // no request.
                if(title.getText().toString().isEmpty() || editablePost.getContent().isEmpty()){
                    Snackbar.make(layout, getString(R.string.error_incorrect_data), Snackbar.LENGTH_LONG).show();
                    return false;
                }
                // The EditablePost is serialized by Gson into a UTF-8 JSON body used by both the
                // update and create calls.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(editablePost));
                if(isEditAction){
                    // The update call targets the id from the intent; the stored credentials go
                    // with the request.
                    ApiService.getInstance(context).getApi()
                            .updatePost(id, body, sPref.getString("auth_credentials", ""))
                            .enqueue(new retrofit2.Callback<Post>() {
                                @Override
                                public void onResponse(Call<Post> call, Response<Post> response) {
                                    // On success PostActivity opens with the returned post id and
                                    // "updated" set, and finish drops the editor from the back
                                    // stack.
                                    if (response.isSuccessful()) {
                                        Intent intent = new Intent(context, PostActivity.class);
                                        intent.putExtra("id", response.body().getId());
                                        intent.putExtra("updated", true);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // A non-2xx response shows the HTTP reason message and
                                        // leaves the editor open for another try.
                                        Snackbar.make(layout, response.message(), Snackbar.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<Post> call, Throwable t) {
                                    // A network or conversion failure shows the Throwable message;
                                    // the user may submit again.
                                    Snackbar.make(layout, t.getMessage(), Snackbar.LENGTH_LONG).show();
                                }
                            });
                }
                else {
                    // With no id, the same body is sent to createPost.
                    ApiService.getInstance(context).getApi()
                            .createPost(body, sPref.getString("auth_credentials", ""))
                            .enqueue(new retrofit2.Callback<Post>() {
                                @Override
                                public void onResponse(Call<Post> call, Response<Post> response) {
                                    if (response.isSuccessful()) {
                                        Intent intent = new Intent(context, PostActivity.class);
                                        intent.putExtra("id", response.body().getId());
                                        intent.putExtra("updated", true);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Snackbar.make(layout, response.message(), Snackbar.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<Post> call, Throwable t) {
                                    Snackbar.make(layout, t.getMessage(), Snackbar.LENGTH_LONG).show();
                                }
                            });
                }
                return true;
            }
        });

        // Snackbars in all callbacks anchor to this layout; they run only after onCreate returns,
        // when it is set.
        layout = findViewById(R.id.layout);
        title = findViewById(R.id.title);

        // -1 means no id was passed and a new post is created. Any other value switches to edit
        // mode, loads that post and leaves the loading dialog up until the load ends.
        id = getIntent().getIntExtra("id", -1);
        if (id != -1) {
            isEditAction = true;
            toolbar.setTitle(getString(R.string.edit));
            toolbar.getMenu().findItem(R.id.submit).setTitle(getString(R.string.update));
            ApiService.getInstance(context).getApi()
                    .retrievePost(id, null, sPref.getString("auth_credentials", ""))
                    .enqueue(new retrofit2.Callback<Post>() {
                        @Override
                        public void onResponse(Call<Post> call, Response<Post> response) {
                            if (response.isSuccessful()) {
                                // The loaded post is kept so updateTheData can fill both editors
                                // and the settings screen can read its id.
                                post = response.body();
                                updateTheData();
                            } else {
                                Snackbar.make(layout, response.message(), Snackbar.LENGTH_LONG).show();
                                alertLoading.hide();
                            }
                        }

                        @Override
                        public void onFailure(Call<Post> call, Throwable t) {
                            Snackbar.make(layout, t.getMessage(), Snackbar.LENGTH_LONG).show();
                            alertLoading.hide();
                        }
                    });
        } else {
            // A blank Post keeps post non-null for the settings menu item on a new post.
            post = new Post();
            toolbar.setTitle(getString(R.string.new_post));
            toolbar.getMenu().findItem(R.id.submit).setTitle(getString(R.string.create));
            title.requestFocus();
            alertLoading.hide();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after the framework restores the views' state.
        aztec.initSourceEditorHistory();
        if (savedInstanceState != null) {
            // The camera writes to this path while the activity may be recreated.
            mediaPath = savedInstanceState.getString("mediaPath");
            // The flag is written only while the dialog is showing, so a missing key reads as
            // false and no dialog appears.
            boolean isMediaUploadDialogVisible = savedInstanceState.getBoolean("isMediaUploadDialogVisible");
            if (isMediaUploadDialogVisible) {
                showMediaUploadDialog();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so a camera photo can still be found by path after the activity is recreated while
        // the camera is open.
        outState.putString("mediaPath", mediaPath);
        if (mediaUploadDialog != null && mediaUploadDialog.isShowing()) {
            outState.putBoolean("isMediaUploadDialogVisible", true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.post_settings:
                Intent intent = new Intent(context, PostEditorSettingsActivity.class);
                // Opens the settings screen with the current post's id; for a new post this is the
                // id of the blank Post.
                intent.putExtra("id", post.getId());
                startActivity(intent);
                break;
            // The home item closes the editor without saving.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void onCameraPhotoMediaOptionSelected() {
        // If the permissions are not yet granted, the helper requests them and this returns;
        // onRequestPermissionsResult calls this method again after a grant.
        if (!PermissionUtils.checkAndRequestCameraAndStoragePermissions(PostEditorActivity.this, MEDIA_CAMERA_PHOTO_PERMISSION_REQUEST_CODE)) {
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The file name is "wp-" plus the current time in milliseconds, so each capture gets a new
        // name.
        mediaFile = "wp-" + System.currentTimeMillis() + ".jpg";
        // Stored in the field because the camera result carries no path; onActivityResult decodes
        // this file.
        mediaPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "Camera" + File.separator + mediaFile;
        // The camera gets a FileProvider URI; the authority string must match a provider declared
        // in the app manifest.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "org.wordpress.aztec.provider", new File(mediaPath)));

        // With no camera app able to handle the intent, nothing is launched and nothing is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_MEDIA_CAMERA_PHOTO);
        }
    }

    private void onCameraVideoMediaOptionSelected() {
        if (!PermissionUtils.checkAndRequestCameraAndStoragePermissions(PostEditorActivity.this, MEDIA_CAMERA_VIDEO_PERMISSION_REQUEST_CODE)) {
            return;
        }

        // No output location is given, so the camera app returns the video URI in the result
        // intent.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_MEDIA_CAMERA_VIDEO);
        }
    }

    private void onPhotosMediaOptionSelected() {
        if (!PermissionUtils.checkAndRequestStoragePermission(PostEditorActivity.this, MEDIA_PHOTOS_PERMISSION_REQUEST_CODE)) {
            return;
        }

        Intent intent;

        // From KitKat on, the document picker is used directly; older versions wrap
        // ACTION_GET_CONTENT in a chooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            String title = getString(R.string.title_select_photo);
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            //Prepare to show all apps that can boot out a picture (according to the MIME data type)
            intent = Intent.createChooser(i, title);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        // With no app to handle the intent, a snackbar reports the error instead of a crash.
        try {
            startActivityForResult(intent, REQUEST_MEDIA_PHOTO);
        } catch (android.content.ActivityNotFoundException ex) {
            Snackbar.make(layout, getString(R.string.error_chooser_photo), Snackbar.LENGTH_SHORT).show();
        }
    }

    private void onVideosMediaOptionSelected() {
        if (!PermissionUtils.checkAndRequestStoragePermission(PostEditorActivity.this, MEDIA_VIDEOS_PERMISSION_REQUEST_CODE)) {
            return;
        }

        Intent intent;

        // Same branching as for photos, with the video title, type and error text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            String title = getString(R.string.title_select_video);
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            intent = Intent.createChooser(i, title);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");

        try {
            startActivityForResult(intent, REQUEST_MEDIA_VIDEO);
        } catch (android.content.ActivityNotFoundException ex) {
            Snackbar.make(layout, getString(R.string.error_chooser_video), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean isPermissionDenied = false;

        // For camera requests a denial of either storage or camera counts; any other permission in
        // the result is ignored.
        if (requestCode == MEDIA_CAMERA_PHOTO_PERMISSION_REQUEST_CODE || requestCode == MEDIA_CAMERA_VIDEO_PERMISSION_REQUEST_CODE) {
            // An empty result array leaves isPermissionDenied false, so the media option runs
            // again and re-checks permissions itself.
            for (int i = 0; i < grantResults.length; ++i) {
                switch (permissions[i]) {
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    case Manifest.permission.CAMERA:
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            isPermissionDenied = true;
                        }
                        break;
                }
            }

            if (isPermissionDenied) {
                Snackbar.make(layout, getString(R.string.permission_required_media_camera), Snackbar.LENGTH_LONG).show();
            } else {
                // Re-runs the option that asked, which now passes its permission check and starts
                // the camera.
                switch (requestCode) {
                    case MEDIA_CAMERA_PHOTO_PERMISSION_REQUEST_CODE:
                        onCameraPhotoMediaOptionSelected();
                        break;
                    case MEDIA_CAMERA_VIDEO_PERMISSION_REQUEST_CODE:
                        onCameraVideoMediaOptionSelected();
                        break;
                }
            }
        } else if (requestCode == MEDIA_PHOTOS_PERMISSION_REQUEST_CODE || requestCode == MEDIA_VIDEOS_PERMISSION_REQUEST_CODE) {
            // For gallery requests only a storage denial counts.
            for (int i = 0; i < grantResults.length; ++i) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isPermissionDenied = true;
                }
            }

            switch (requestCode) {
                case MEDIA_PHOTOS_PERMISSION_REQUEST_CODE:
                    if (isPermissionDenied) {
                        Snackbar.make(layout, getString(R.string.permission_required_media_photos), Snackbar.LENGTH_SHORT).show();
                    } else {
                        onPhotosMediaOptionSelected();
                    }
                    break;
                case MEDIA_VIDEOS_PERMISSION_REQUEST_CODE:
                    if (isPermissionDenied) {
                        Snackbar.make(layout, getString(R.string.permission_required_media_videos), Snackbar.LENGTH_SHORT).show();
                    } else {
                        onVideosMediaOptionSelected();
                    }
                    break;
            }
        }

        // The framework's handler also gets the result after this one.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Toolbar callbacks with nothing to do in this editor are left empty.
     */
    @Override
    public void onToolbarCollapseButtonClicked() {
    }

    @Override
    public void onToolbarExpandButtonClicked() {
    }

    @Override
    public void onToolbarFormatButtonClicked(final ITextFormat textFormat, final boolean isKeyboardShortcut) {
    }

    @Override
    public void onToolbarHeadingButtonClicked() {
    }

    @Override
    public void onToolbarHtmlButtonClicked() {
        // Matches any element that still carries the "uploading" attribute; getIndex returns -1
        // when it is absent.
        AztecText.AttributePredicate uploadingPredicate = new AztecText.AttributePredicate() {
            @Override
            public boolean matches(@NotNull Attributes attrs) {
                return (attrs.getIndex("uploading") > -1);
            }
        };
        boolean anyMediaCurrentlyUploading = !(aztec.getVisualEditor().getAllElementAttributes(uploadingPredicate).isEmpty());

        // The editor mode stays as it is while any element is uploading; the finishing step
        // removes the attribute so the toggle works afterwards.
        if (anyMediaCurrentlyUploading) {
            Snackbar.make(layout, getString(R.string.media_upload_dialog_message), Snackbar.LENGTH_LONG).show();
        } else {
            aztec.getToolbar().toggleEditorMode();
        }
    }

    @Override
    public void onToolbarListButtonClicked() {
    }

    /**
     * Returns false, so this activity does not report the media button click as handled.
     */
    @Override
    public boolean onToolbarMediaButtonClicked() {
        return false;
    }

    /**
     * Handles the gallery and camera items; any other id, including submit, returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.gallery_photo:
                onPhotosMediaOptionSelected();
                return true;
            case R.id.gallery_video:
                onVideosMediaOptionSelected();
                return true;
            case R.id.take_photo:
                onCameraPhotoMediaOptionSelected();
                return true;
            case R.id.take_video:
                onCameraVideoMediaOptionSelected();
                return true;
        }
        return false;
    }

    private void showMediaUploadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PostEditorActivity.this);
        builder.setMessage(getString(R.string.media_upload_dialog_message));
        // A positive button with a null listener just dismisses the dialog.
        builder.setPositiveButton(getString(R.string.media_upload_dialog_positive), null);

        mediaUploadDialog = builder.create();
        mediaUploadDialog.show();
    }

    @Override
    public void onImageTapped(AztecAttributes attrs, int naturalWidth, int naturalHeight) {
    }

    @Override
    public void onVideoTapped(AztecAttributes attrs) {
        String videoUrl;

        // A hidden source attribute, when present, takes the place of the plain src.
        if (attrs.hasAttribute(VideoPressExtensionsKt.getATTRIBUTE_VIDEOPRESS_HIDDEN_SRC())) {
            videoUrl = attrs.getValue(VideoPressExtensionsKt.getATTRIBUTE_VIDEOPRESS_HIDDEN_SRC());
        } else {
            videoUrl = attrs.getValue("src");
        }

        if (videoUrl != null) {
            try {
                // First tries a typed video view intent with read access to the URI; if no app
                // handles it, retries with the URI alone before reporting the error.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
                intent.setDataAndType(Uri.parse(videoUrl), "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
                    startActivity(intent);
                } catch (ActivityNotFoundException e1) {
                    Snackbar.make(layout, getString(R.string.error_chooser_video), Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onVideoInfoRequested(AztecAttributes attrs) {
        // Only elements carrying the hidden id attribute get a thumbnail update; others are
        // ignored.
        if (attrs.hasAttribute(VideoPressExtensionsKt.getATTRIBUTE_VIDEOPRESS_HIDDEN_ID())) {

            final String mockThumbURL = "https://videos.files.wordpress.com/OcobLTqC/img_5786_hd.original.jpg";
            final String mockMp4URL = "https://videos.files.wordpress.com/OcobLTqC/img_5786.m4v";

            // Runs 500 ms later on the editor view's handler, reading the id at that time and
            // setting fixed thumbnail and video URLs on the matching element.
            aztec.getVisualEditor().postDelayed(new Runnable() {
                public void run() {
                    String videoPressId = attrs.getValue(VideoPressExtensionsKt.getATTRIBUTE_VIDEOPRESS_HIDDEN_ID());
                    VideoPressExtensionsKt.updateVideoPressThumb(aztec.getVisualEditor(), mockThumbURL, mockMp4URL, videoPressId);
                }
            }, 500);
        }
    }

    @Override
    public void onAudioTapped(AztecAttributes attrs) {
        // Same two-step launch as for video: typed audio intent first, then plain view intent,
        // then an error snackbar.
        String audioUrl = attrs.getValue("src");

        if (audioUrl != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(audioUrl));
                intent.setDataAndType(Uri.parse(audioUrl), "audio/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(audioUrl));
                    startActivity(intent);
                } catch (ActivityNotFoundException e1) {
                    Snackbar.make(layout, getString(R.string.error_chooser_audio), Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onMediaDeleted(AztecAttributes attrs) {
    }

    private void updateTheData(){
        // The rendered title may hold HTML entities, so it is parsed and reduced to plain text
        // before it goes into the EditText.
        title.setText(android.text.Html.fromHtml(post.getTitle().getRendered()).toString());
        // Both editors get the same rendered content, the visual one as parsed HTML and the source
        // one as formatted markup.
        aztec.getVisualEditor().fromHtml(post.getContent().getRendered(), false);
        aztec.getSourceEditor().displayStyledAndFormattedHtml(post.getContent().getRendered());
        // Runs after both editors hold the loaded content, then the loading dialog shown in
        // onCreate is hidden.
        aztec.initSourceEditorHistory();
        alertLoading.hide();
    }
}
