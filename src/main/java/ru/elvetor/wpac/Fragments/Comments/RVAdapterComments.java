/*
 * Shows a list of comments in a RecyclerView and lets the user moderate each one from a toolbar
 * menu on its row. Binding fills a row from a Comment: avatar, author, parsed date and time, the
 * parent post title and the HTML-rendered text. It also titles the approve item from the comment's
 * status. Menu actions send a status change or a deletion through ApiService, using credentials
 * read from the "settings" preferences, and show a loading dialog until the callback returns. Spam
 * and delete remove the row from the shared list and keep it in a single undo slot. Every
 * successful change asks the owning CommentsFragment to refresh its other pages.
 */
package ru.elvetor.wpac.Fragments.Comments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.elvetor.wpac.Activities.Comments.CommentEditorActivity;
import ru.elvetor.wpac.Activities.Posts.PostActivity;
import ru.elvetor.wpac.ApiService;
import ru.elvetor.wpac.Classes.Comments.Comment;
import ru.elvetor.wpac.Classes.Comments.EditableComment;
import ru.elvetor.wpac.R;

/**
 * One adapter instance serves every row, so the undo slot, the click timestamp and editableComment
 * are shared by all rows rather than kept per row.
 */
public class RVAdapterComments extends RecyclerView.Adapter<RVAdapterComments.CommentViewHolder> {

    /**
     * Told to refreshOtherPages after each successful approve, unapprove, spam, delete or undo.
     */
    private CommentsFragment commentsFragment;
    /**
     * Source of strings, colors and preferences, the starter of the email and post activities, and
     * the context every AlertDialog.Builder here is created from.
     */
    private Context context;
    /**
     * Holds the same ArrayList object the caller passed in, so removals and re-insertions made
     * here also change the caller's list.
     */
    private ArrayList<Comment> commentsArrayList;
    /**
     * Single undo slot holding the last comment removed by a successful spam or delete; a later
     * removal overwrites it, so undo brings back only the most recent one.
     */
    private Comment deletedComment;
    /**
     * Index the undone comment is put back at; it is the position captured when the removed row
     * was bound.
     */
    private int deletedCommentPosition;
    /**
     * Request body holder: a fresh instance is assigned on each menu click and in undo, and only
     * its status is set before Gson serializes it.
     */
    private EditableComment editableComment;
    /**
     * Time in elapsedRealtime milliseconds of the last accepted email or post-title click. It is
     * shared across all rows, so both kinds of click on any row are debounced together.
     */
    private long mLastClickTime = 0;

    /**
     * Caches the row's child views once, so binding only sets their content and listeners.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        LinearLayout linearLayout;
        Toolbar toolbar;
        ImageView photo;
        TextView username;
        TextView email;
        TextView date;
        TextView time;
        TextView inResponseTo;
        TextView message;
        TextView status;

        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.rvh_layout);
            toolbar = itemView.findViewById(R.id.toolbar);
            // The menu is inflated once per holder; binding and the callbacks only retitle its
            // approve item, so they rely on this menu containing R.id.approve.
            toolbar.inflateMenu(R.menu.menu_comment);
            photo = itemView.findViewById(R.id.authorPhoto);
            username = itemView.findViewById(R.id.username);
            email = itemView.findViewById(R.id.email);
            date = itemView.findViewById(R.id.date);
            time = itemView.findViewById(R.id.time);
            inResponseTo = itemView.findViewById(R.id.inResponseTo);
            message = itemView.findViewById(R.id.message);
            status = itemView.findViewById(R.id.status);
        }
    }

    public RVAdapterComments(CommentsFragment commentsFragment, Context context, ArrayList<Comment> commentsArrayList) {
        this.commentsFragment = commentsFragment;
        this.context = context;
        this.commentsArrayList = commentsArrayList;
    }

    @Override
    @NonNull
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view type is ignored and every row uses the same layout; it is not attached here
        // because RecyclerView attaches the returned view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rvh_comment, viewGroup, false);
        return new CommentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder viewHolder, final int position) {
        // position is captured as final and reused by the menu callbacks below, both as the index
        // removed on spam or delete and as the index stored for undo.
        final Comment comment = commentsArrayList.get(position);

        // Loads the comment's get96() avatar URL and rounds it with corner radius 100 and margin 0
        // before placing it in the photo view.
        Picasso.with(context)
                .load(comment.getAuthorAvatarUrls().get96())
                .transform(new RoundedCornersTransformation(100, 0))
                .into(viewHolder.photo);

        viewHolder.username.setText(comment.getAuthorName());
        viewHolder.email.setText(comment.getAuthorEmail());

        viewHolder.email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: after a click accepted at 5000 ms, a click at 5600 is ignored (600 <
                // 1000) and one at 6100 goes through (1100). Since the field starts at 0, the
                // first click passes once the clock reads at least 1000.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Builds a mailto URI from the email text currently shown and also passes that
                // address as EXTRA_EMAIL, so a mail app can fill the recipient from either.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", viewHolder.email.getText().toString(), null));

                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{viewHolder.email.getText().toString()});
                // A chooser is shown instead of starting a default mail app directly.
                context.startActivity(Intent.createChooser(intent, "Send Email"));
            }
        });

        // Both stay null when parsing fails, so the date and time views end up blank rather than
        // showing stale text.
        String date = null;
        String time = null;

        try {
            // Parses the comment's date with the pattern from wp_date_format. SimpleDateFormat
            // built from a pattern alone uses the device's default locale and time zone for
            // parsing and formatting.
            SimpleDateFormat parser = new SimpleDateFormat(context.getString(R.string.wp_date_format));
            Date parsedDate = parser.parse(comment.getDate());
            SimpleDateFormat dateFormatter = new SimpleDateFormat(context.getString(R.string.date_format));
            SimpleDateFormat timeFormatter = new SimpleDateFormat(context.getString(R.string.time_format));

            // One parsed Date yields both strings, so the date and time always describe the same
            // instant.
            date = dateFormatter.format(parsedDate);
            time = timeFormatter.format(parsedDate);
        } catch (ParseException e) {
            // A parse failure is only printed; the row is still bound with empty date and time.
            e.printStackTrace();
        }

        viewHolder.date.setText(date);
        viewHolder.time.setText(time);

        // Takes the title of the first entry in the embedded "up" list. Formatting the Spanned
        // with %s turns it into plain text, so a rendered title like "Tom &amp; Jerry" shows as
        // "Tom & Jerry" after the in_response_to prefix.
        viewHolder.inResponseTo.setText(String.format(context.getString(R.string.in_response_to) + " %s", Html.fromHtml(comment.getEmbedded().getUp().get(0).getTitle().getRendered())));

        viewHolder.inResponseTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Opens the parent post with its id, its raw rendered title, its link and updated
                // set to true. The title extra keeps its HTML, unlike the decoded text shown in
                // the row.
                Intent intent = new Intent(context, PostActivity.class);
                intent.putExtra("id", comment.getPost());
                intent.putExtra("title", comment.getEmbedded().getUp().get(0).getTitle().getRendered());
                intent.putExtra("link", comment.getEmbedded().getUp().get(0).getLink());
                intent.putExtra("updated", true);

                context.startActivity(intent);
            }
        });

        // API 24 and later take an explicit mode for fromHtml, while older versions only have the
        // one-argument form. toString().trim() drops styling and the surrounding whitespace or
        // newlines that paragraph tags leave.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            viewHolder.message.setText(Html.fromHtml(comment.getContent().getRendered(), Html.FROM_HTML_MODE_COMPACT).toString().trim());
        } else {
            viewHolder.message.setText(Html.fromHtml(comment.getContent().getRendered()).toString().trim());
        }

        // Only "approved" and "hold" are handled; any other status leaves the status text, its
        // color and the approve item's title as they already are.
        String status = comment.getStatus();
        if (status.equals("approved")) {
            viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.colorApproved));
            // The approve item's title acts as the comment's current state: "unapprove" for
            // approved rows and "approve" for held ones. The menu handler reads it back to choose
            // the action.
            viewHolder.toolbar.getMenu().findItem(R.id.approve).setTitle(context.getString(R.string.unapprove));
            viewHolder.status.setText(context.getString(R.string.approved));
        }
        else if (status.equals("hold")) {
            viewHolder.status.setTextColor(ContextCompat.getColor(context, android.R.color.holo_orange_light));
            viewHolder.toolbar.getMenu().findItem(R.id.approve).setTitle(context.getString(R.string.approve));
            viewHolder.status.setText(context.getString(R.string.pending));
        }

        viewHolder.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // This builder is reused across stages: spam and delete first build a confirmation
                // dialog from it and then rebuild a loading dialog from the same instance.
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                final Gson gson = new Gson();
                // The new instance replaces the shared field for every menu click, including reply
                // and edit, which do not use it.
                editableComment = new EditableComment();

                switch (item.getItemId()) {
                    case R.id.approve:
                        // Not cancelable, so the loading dialog stays until a callback dismisses it.
                        builder.setView(R.layout.alert_loading).setCancelable(false);
                        final AlertDialog alertApproveLoading = builder.create();
                        alertApproveLoading.show();

                        // Comparing the title with the approve string chooses the direction: the
                        // title "approve" sends "approved", and any other title sends "hold".
                        if (item.getTitle().toString().equals(context.getString(R.string.approve))) {
                            editableComment.setStatus("approved");
                            // The body is the Gson JSON of editableComment, sent with the
                            // application/json UTF-8 media type.
                            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(editableComment));

                            // Sends the comment id, the JSON body and the stored auth_credentials,
                            // which fall back to an empty string when none are saved.
                            ApiService.getInstance(context).getApi()
                                    .updateComment(comment.getId(), requestBody, context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("auth_credentials", ""))
                                    .enqueue(new Callback<Comment>() {
                                        @Override
                                        public void onResponse(Call<Comment> call, Response<Comment> response) {
                                            // On success the row's views are updated in place,
                                            // matching what binding would show for an approved
                                            // comment, without rebinding the list.
                                            if (response.isSuccessful()) {
                                                viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.colorApproved));
                                                viewHolder.toolbar.getMenu().findItem(R.id.approve).setTitle(context.getString(R.string.unapprove));
                                                viewHolder.status.setText(context.getString(R.string.approved));
                                                // The loading dialog is not cancelable, so each
                                                // success, error and failure path dismisses it.
                                                alertApproveLoading.dismiss();
                                                commentsFragment.refreshOtherPages();
                                            }
                                            else {
                                                // An unsuccessful response leaves the status and
                                                // menu title unchanged and shows the response
                                                // description.
                                                Snackbar.make(viewHolder.linearLayout, response.toString(), Snackbar.LENGTH_LONG).show();
                                                alertApproveLoading.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<Comment> call, Throwable t) {
                                            Snackbar.make(viewHolder.linearLayout, t.getMessage(), Snackbar.LENGTH_LONG).show();
                                            alertApproveLoading.dismiss();
                                        }
                                    });
                        } else {
                            // Unapproving moves the comment back to "hold", which binding shows as
                            // pending with the approve title.
                            editableComment.setStatus("hold");
                            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(editableComment));

                            ApiService.getInstance(context).getApi()
                                    .updateComment(comment.getId(), requestBody, context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("auth_credentials", ""))
                                    .enqueue(new Callback<Comment>() {
                                        @Override
                                        public void onResponse(Call<Comment> call, Response<Comment> response) {
                                            if (response.isSuccessful()) {
                                                viewHolder.status.setTextColor(ContextCompat.getColor(context, android.R.color.holo_orange_light));
                                                viewHolder.toolbar.getMenu().findItem(R.id.approve).setTitle(context.getString(R.string.approve));
                                                viewHolder.status.setText(context.getString(R.string.pending));
                                                commentsFragment.refreshOtherPages();
                                            }
                                            else {
                                                Snackbar.make(viewHolder.linearLayout, response.toString(), Snackbar.LENGTH_LONG).show();
                                            }
                                            // Here the dismissal follows both branches, so success
                                            // and error responses both close the dialog.
                                            alertApproveLoading.dismiss();
                                        }

                                        @Override
                                        public void onFailure(Call<Comment> call, Throwable t) {
                                            Snackbar.make(viewHolder.linearLayout, t.getMessage(), Snackbar.LENGTH_LONG).show();
                                            alertApproveLoading.dismiss();
                                        }
                                    });
                        }
                        // Returns true for approve, spam and delete, but false for reply and edit.
                        return true;
                    // Reply passes the comment id as "parent_id" and its post as "post". Edit
                    // passes it as "id". Both open the same editor.
                    case R.id.reply:
                        // Reply passes the comment id as "parent_id" and its post as "post". Edit
                        // passes it as "id". Both open the same editor.
                        Intent intentCommentReply = new Intent(context, CommentEditorActivity.class);
                        intentCommentReply.putExtra("parent_id", comment.getId());
                        intentCommentReply.putExtra("post", comment.getPost());
                        context.startActivity(intentCommentReply);
                        return false;
                    case R.id.edit:
                        Intent intentCommentEdit = new Intent(context, CommentEditorActivity.class);
                        intentCommentEdit.putExtra("id", comment.getId());
                        context.startActivity(intentCommentEdit);
                        return false;
                    // Spam has two stages: a cancelable confirmation, then after confirm a
                    // non-cancelable loading dialog while the request runs.
                    case R.id.spam:
                        builder.setTitle(R.string.are_you_sure)
                                .setMessage(R.string.comment_spam_dialog_message)
                                .setCancelable(true)
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clears the confirmation's title, message and buttons
                                        // from the shared builder, so the next create() yields a
                                        // bare loading dialog.
                                        builder.setTitle(null);
                                        builder.setMessage(null);
                                        builder.setCancelable(false);
                                        builder.setNegativeButton(null, null);
                                        builder.setPositiveButton(null, null);
                                        builder.setView(R.layout.alert_loading).setCancelable(false);
                                        final AlertDialog alertSpamLoading = builder.create();
                                        alertSpamLoading.show();

                                        // Reads the shared field when the user confirms, so it
                                        // uses whichever instance the most recent menu click or
                                        // undo assigned.
                                        editableComment.setStatus("spam");
                                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(editableComment));

                                        ApiService.getInstance(context).getApi()
                                                .updateComment(comment.getId(), requestBody, context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("auth_credentials", ""))
                                                .enqueue(new Callback<Comment>() {
                                                    @Override
                                                    public void onResponse(Call<Comment> call, Response<Comment> response) {
                                                        if (response.isSuccessful()) {
                                                            // The comment must be read and its index saved
                                                            // before removal, or the undo slot would hold the
                                                            // next item instead.
                                                            deletedComment = commentsArrayList.get(position);
                                                            deletedCommentPosition = position;
                                                            commentsArrayList.remove(position);
                                                            // Rebinds every row, so later rows show their new
                                                            // positions and capture them in fresh listeners.
                                                            notifyDataSetChanged();
                                                            commentsFragment.refreshOtherPages();
                                                            Snackbar.make(viewHolder.linearLayout, context.getString(R.string.marked_as_spam), Snackbar.LENGTH_LONG)
                                                                    .setAction(context.getString(R.string.undo), new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            // The undo action works only while this snackbar is
                                                                            // visible.
                                                                            undo();
                                                                        }
                                                                    })
                                                                    .show();
                                                        }
                                                        else {
                                                            Snackbar.make(viewHolder.linearLayout, response.toString(), Snackbar.LENGTH_LONG).show();
                                                        }
                                                        alertSpamLoading.dismiss();
                                                    }

                                                    @Override
                                                    public void onFailure(Call<Comment> call, Throwable t) {
                                                        Snackbar.make(viewHolder.linearLayout, t.getMessage(), Snackbar.LENGTH_LONG).show();
                                                        alertSpamLoading.dismiss();
                                                    }
                                                });
                                    }
                                });
                        // Only the confirmation is shown here; nothing is sent until the positive
                        // button is pressed.
                        AlertDialog alertSpam = builder.create();
                        alertSpam.show();
                        return true;
                    case R.id.delete:
                        builder.setTitle(R.string.are_you_sure)
                                .setMessage(R.string.comment_deletion_dialog_message)
                                .setCancelable(true)
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        builder.setTitle(null);
                                        builder.setMessage(null);
                                        builder.setCancelable(false);
                                        builder.setNegativeButton(null, null);
                                        builder.setPositiveButton(null, null);
                                        builder.setView(R.layout.alert_loading).setCancelable(false);
                                        final AlertDialog alertDeleteLoading = builder.create();
                                        alertDeleteLoading.show();

                                        // Delete sends no status body; it calls deleteComment with
                                        // the id, false, null and the stored credentials.
                                        ApiService.getInstance(context).getApi()
                                                .deleteComment(comment.getId(), false, null, context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("auth_credentials", ""))
                                                .enqueue(new Callback<Comment>() {
                                                    @Override
                                                    public void onResponse(Call<Comment> call, Response<Comment> response) {
                                                        if (response.isSuccessful()) {
                                                            // Same removal steps as spam: store the comment and
                                                            // index for undo, remove it, rebind and refresh the
                                                            // other pages.
                                                            deletedComment = commentsArrayList.get(position);
                                                            deletedCommentPosition = position;
                                                            commentsArrayList.remove(position);
                                                            notifyDataSetChanged();
                                                            commentsFragment.refreshOtherPages();
                                                            Snackbar.make(viewHolder.linearLayout, context.getString(R.string.successfully_deleted), Snackbar.LENGTH_LONG)
                                                                    .setAction(context.getString(R.string.undo), new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            undo();
                                                                        }
                                                                    })
                                                                    .show();
                                                        }
                                                        else {
                                                            // This error path shows response.message(), while
                                                            // the other paths show response.toString().
                                                            Snackbar.make(viewHolder.linearLayout, response.message(), Snackbar.LENGTH_LONG).show();
                                                        }
                                                        alertDeleteLoading.dismiss();
                                                    }

                                                    @Override
                                                    public void onFailure(Call<Comment> call, Throwable t) {
                                                        Snackbar.make(viewHolder.linearLayout, t.getMessage(), Snackbar.LENGTH_LONG).show();
                                                        alertDeleteLoading.dismiss();
                                                    }
                                                });
                                    }
                                });
                        AlertDialog alertDelete = builder.create();
                        alertDelete.show();
                        return true;
                }
                return false;
            }

            // Undo serves both spam and delete by setting the stored comment's status to "hold".
            // An approved comment that was deleted and then undone comes back as pending, not
            // approved. No loading dialog is shown.
            private void undo() {
                Gson gson = new Gson();
                editableComment = new EditableComment();

                editableComment.setStatus("hold");
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(editableComment));

                ApiService.getInstance(context).getApi()
                        .updateComment(deletedComment.getId(), requestBody, context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("auth_credentials", ""))
                        .enqueue(new Callback<Comment>() {
                            @Override
                            public void onResponse(Call<Comment> call, Response<Comment> response) {
                                if (response.isSuccessful()) {
                                    // Updates the views of the holder whose menu started the
                                    // action before the full rebind below redraws every row.
                                    viewHolder.status.setTextColor(ContextCompat.getColor(context, android.R.color.holo_orange_light));
                                    viewHolder.toolbar.getMenu().findItem(R.id.approve).setTitle(context.getString(R.string.approve));
                                    viewHolder.status.setText(context.getString(R.string.pending));
                                    // The local copy gets the same status that was sent, so
                                    // rebinding shows it as pending.
                                    deletedComment.setStatus("hold");
                                    // Re-inserts at the saved index, so the comment returns to the
                                    // place it was removed from when the list has not changed
                                    // since.
                                    commentsArrayList.add(deletedCommentPosition, deletedComment);
                                    notifyDataSetChanged();
                                    commentsFragment.refreshOtherPages();
                                }
                                else {
                                    // On failure the comment stays out of the list and the undo
                                    // slot keeps it.
                                    Snackbar.make(viewHolder.linearLayout, response.toString(), Snackbar.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<Comment> call, Throwable t) {
                                Snackbar.make(viewHolder.linearLayout, t.getMessage(), Snackbar.LENGTH_LONG).show();
                            }
                        });
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list each time, so removals and insertions here change
        // it at once.
        return commentsArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position; onCreateViewHolder ignores the type and inflates the same layout.
        return position;
    }
}
