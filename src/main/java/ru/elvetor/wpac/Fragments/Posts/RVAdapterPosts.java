/*
 * Binds posts from a list owned by the caller into card rows and opens a detail screen when a row
 * is tapped. onBindViewHolder loads the featured image when its medium-large URL is present, turns
 * title and excerpt from HTML into plain text, and reformats the post date into separate date and
 * time strings using patterns from string resources. PostViewHolder repeats the title, author and
 * date conversion on click and passes them, with the id, the raw HTML content and the link, as
 * intent extras. One last-click timestamp on the adapter debounces taps across all rows.
 */
package ru.elvetor.wpac.Fragments.Posts;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ru.elvetor.wpac.Activities.Posts.PostActivity;
import ru.elvetor.wpac.Classes.Posts.Post;
import ru.elvetor.wpac.R;

public class RVAdapterPosts extends RecyclerView.Adapter<RVAdapterPosts.PostViewHolder> {

    private Context context;
    private ArrayList<Post> postArrayList;

    /**
     * Time of the last accepted row tap in elapsedRealtime milliseconds, shared by all holders;
     * starting at 0 lets the first tap through once the device has been up for over a second.
     */
    private long mLastClickTime = 0;

    /**
     * Keeps the caller's list by reference, so items the owner appends appear after
     * notifyDataSetChanged; nothing here modifies the list.
     */
    public RVAdapterPosts(Context context, ArrayList<Post> postArrayList) {
        this.context = context;
        this.postArrayList = postArrayList;
    }

    @Override
    @NonNull
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.rvh_post, viewGroup, false);
        return new PostViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PostViewHolder viewHolder, int position) {
        Post post = postArrayList.get(position);

        // Each link in the chain down to the medium-large source URL is null-checked before
        // loading, and the first featured media entry is the one used.
        if (post.getEmbedded().getWpFeaturedmedia() != null && post.getEmbedded().getWpFeaturedmedia().get(0).getMediaDetails().getSizes() != null && post.getEmbedded().getWpFeaturedmedia().get(0).getMediaDetails().getSizes().getMediumLarge() != null && post.getEmbedded().getWpFeaturedmedia().get(0).getMediaDetails().getSizes().getMediumLarge().getSourceUrl() != null) {
            Picasso.with(context)
                    .load(post.getEmbedded().getWpFeaturedmedia().get(0).getMediaDetails().getSizes().getMediumLarge().getSourceUrl())
                    .into(viewHolder.thumbnail);
        } else {
            // Without a usable URL, any pending load into this reused holder is cancelled, so an
            // image requested for another post does not land here.
            Picasso.with(context).cancelRequest(viewHolder.thumbnail);
        }
        viewHolder.title.setText(Html.fromHtml(post.getTitle().getRendered()).toString());
        // From Android N the overload that takes a mode flag is used, and older versions use the
        // one-argument form; the excerpt is trimmed, the title is not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            viewHolder.excerpt.setText(Html.fromHtml(post.getExcerpt().getRendered(), Html.FROM_HTML_MODE_LEGACY).toString().trim());
        } else {
            viewHolder.excerpt.setText(Html.fromHtml(post.getExcerpt().getRendered()).toString().trim());
        }

        String date = null;
        String time = null;

        SimpleDateFormat parser;

        // Parses the date string with the WordPress pattern, then formats it twice; if parsing
        // fails the stack trace is printed and date and time stay null, leaving those text views
        // empty.
        try {
            parser = new SimpleDateFormat(context.getString(R.string.wp_date_format));
            Date parsedDate = parser.parse(post.getDate());

            SimpleDateFormat dateFormatter = new SimpleDateFormat(context.getString(R.string.date_format));
            SimpleDateFormat timeFormatter = new SimpleDateFormat(context.getString(R.string.time_format));

            date = dateFormatter.format(parsedDate);
            time = timeFormatter.format(parsedDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Takes the first embedded author.
        viewHolder.author.setText(post.getEmbedded().getAuthor().get(0).getName());
        viewHolder.date.setText(date);
        viewHolder.time.setText(time);

    }

    @Override
    public int getItemCount() {
        return postArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type, so a holder is only reused for the same
        // position.
        return position;
    }

    public class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnail;
        TextView title;
        TextView excerpt;
        TextView author;
        TextView date;
        TextView time;

        public PostViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            title = itemView.findViewById(R.id.title);
            excerpt = itemView.findViewById(R.id.excerpt);
            author = itemView.findViewById(R.id.author);
            date = itemView.findViewById(R.id.date);
            time = itemView.findViewById(R.id.time);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // Taps within 1000 ms of the last accepted one are dropped: after a tap accepted at
            // 5000, a tap at 5600 is ignored (600 < 1000) and one at 6100 opens; the timestamp
            // changes only when a tap is accepted.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            Intent intent = new Intent(context, PostActivity.class);
            // The position is read at click time and indexes the shared list for each extra.
            intent.putExtra("id", postArrayList.get(getPosition()).getId());
            intent.putExtra("title", Html.fromHtml(postArrayList.get(getPosition()).getTitle().getRendered()).toString());
            // Content is passed as raw rendered HTML, unlike the title, which is converted to
            // plain text.
            intent.putExtra("content", postArrayList.get(getPosition()).getContent().getRendered());
            intent.putExtra("author", postArrayList.get(getPosition()).getEmbedded().getAuthor().get(0).getName());

            String date = null;
            String time = null;

            SimpleDateFormat parser;

            // Same date conversion as in binding; on a parse failure the date and time extras are
            // put as null.
            try {
                parser = new SimpleDateFormat(context.getString(R.string.wp_date_format));
                Date parsedDate = parser.parse(postArrayList.get(getPosition()).getDate());

                SimpleDateFormat dateFormatter = new SimpleDateFormat(context.getString(R.string.date_format));
                SimpleDateFormat timeFormatter = new SimpleDateFormat(context.getString(R.string.time_format));

                date = dateFormatter.format(parsedDate);
                time = timeFormatter.format(parsedDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            intent.putExtra("date", date);
            intent.putExtra("time", time);
            intent.putExtra("link", postArrayList.get(getPosition()).getLink());
            context.startActivity(intent);
        }
    }
}
