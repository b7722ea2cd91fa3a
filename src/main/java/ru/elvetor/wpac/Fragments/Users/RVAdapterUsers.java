/*
 * Binds a list of User objects to rows of the rvh_user layout, each showing a Picasso-loaded
 * avatar, a name and an email, and opens UserActivity with that user's details when a row is
 * tapped. The adapter reads the very list it was given, so its owner changes that list and then
 * calls a notify method. View holders reach back into the adapter's context, list and last-click
 * time, so one tap guard covers every row.
 */
package ru.elvetor.wpac.Fragments.Users;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import ru.elvetor.wpac.Activities.Users.UserActivity;
import ru.elvetor.wpac.Classes.Users.User;
import ru.elvetor.wpac.R;

public class RVAdapterUsers extends RecyclerView.Adapter<RVAdapterUsers.UserViewHolder> {

    private Context context;
    private ArrayList<User> userArrayList;
    /**
     * Time of the last accepted tap on the SystemClock.elapsedRealtime clock; starting at 0 lets
     * the first tap through.
     */
    private long mLastClickTime = 0;

    public RVAdapterUsers(Context context, ArrayList<User> userArrayList) {
        this.context = context;
        this.userArrayList = userArrayList;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rvh_user, viewGroup, false);
        return new UserViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder viewHolder, int position) {
        User user = userArrayList.get(position);

        // RoundedCornersTransformation(100, 0) rounds corners with radius 100 and no margin before
        // the image goes into the row's ImageView.
        Picasso.with(context)
                .load(user.getAvatarUrls().get96())
                .transform(new RoundedCornersTransformation(100, 0))
                .into(viewHolder.userPhoto);

        viewHolder.username.setText(user.getName());

        viewHolder.email.setText(user.getAuthorEmail());
    }

    @Override
    public int getItemCount() {
        return userArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as view type gives each row its own type, so RecyclerView reuses a
        // holder only for the position it was made for.
        return position;
    }

    public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView userPhoto;
        TextView username;
        TextView email;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);

            userPhoto = itemView.findViewById(R.id.userPhoto);
            username = itemView.findViewById(R.id.username);
            email = itemView.findViewById(R.id.email);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick (View v) {

            // Ignore repeated taps within one second
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                return;
            }

            // Stored only when a tap passes, so with taps at 5000, 5800 and 6100 ms the second is
            // ignored and the third accepted.
            mLastClickTime = SystemClock.elapsedRealtime();

            Intent intent = new Intent(context, UserActivity.class);

            intent.putExtra("id", userArrayList.get(getPosition()).getId());
            intent.putExtra("avatar", userArrayList.get(getPosition()).getAvatarUrls().get96());
            // The role extra is the first entry of getRoles, so that list needs at least one
            // element here.
            intent.putExtra("role", userArrayList.get(getPosition()).getRoles().get(0));
            intent.putExtra("name", userArrayList.get(getPosition()).getName());
            intent.putExtra("email", userArrayList.get(getPosition()).getAuthorEmail());
            intent.putExtra("biography", userArrayList.get(getPosition()).getDescription());
            intent.putExtra("link", userArrayList.get(getPosition()).getLink());

            context.startActivity(intent);
        }
    }
}
