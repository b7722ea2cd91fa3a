/*
 * Supplies the rows of the author suggestion list. Each row shows a user's rounded avatar, name
 * and email, and tapping it passes that user's id, name, email and avatar URL to the
 * OnAuthorClickListener given at construction. The adapter reads straight from the list it was
 * given, so its owner changes what is shown by refilling that list and calling
 * notifyDataSetChanged.
 */
package ru.elvetor.wpac.Activities.Comments;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import ru.elvetor.wpac.Classes.Users.User;
import ru.elvetor.wpac.R;

public class ACAdapterUsers extends ArrayAdapter<User> {
    private Context context;
    private ArrayList<User> usersArrayList;
    private OnAuthorClickListener onAuthorClickListener;

    public ACAdapterUsers(Context context, int resource, ArrayList<User> usersArrayList, OnAuthorClickListener clickListener) {
        super(context, resource, usersArrayList);

        this.context = context;
        this.usersArrayList = usersArrayList;
        this.onAuthorClickListener = clickListener;
    }

    @Override
    public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused when one is offered and a new one is inflated only otherwise.
        // Every bind resets all three views and the click listener, so nothing from the row's
        // previous user remains.
        View listItem = convertView;
        if(listItem == null) {
            listItem = LayoutInflater.from(context).inflate(R.layout.ac_author, parent, false);
        }

        final User user = usersArrayList.get(position);

        ImageView photo = listItem.findViewById(R.id.photo);
        TextView name = listItem.findViewById(R.id.name);
        TextView email = listItem.findViewById(R.id.email);

        // RoundedCornersTransformation with radius 100 and margin 0 rounds the corners of the
        // avatar image.
        Picasso.with(context)
                .load(user.getAvatarUrls().get96())
                .transform(new RoundedCornersTransformation(100, 0))
                .into(photo);
        name.setText(user.getName());
        email.setText(String.valueOf(user.getAuthorEmail()));

        // The listener captures this position's user, so a tap reports the user currently bound to
        // the row, not the one the row was first inflated for.
        listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAuthorClickListener.onAuthorClick(
                        user.getId(),
                        user.getName(),
                        user.getAuthorEmail(),
                        user.getAvatarUrls().get96()
                );
            }
        });

        return listItem;
    }

    /**
     * Count and items come from the held list rather than the base class's own storage, so the
     * rows follow that list exactly as the editor refills it.
     */
    @Override
    public int getCount() {
        return usersArrayList.size();
    }

    @Override
    public User getItem(int position) {
        return usersArrayList.get(position);
    }
}
