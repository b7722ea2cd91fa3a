/*
 * Settings screen that shows the stored user's avatar, name and email from the "settings"
 * preferences and offers three cards. The profile card signs out by removing the stored host and
 * credentials, starts the auth screen and closes the current activity. The other two cards open
 * external web pages through ACTION_VIEW intents. The toolbar is installed as the activity's
 * support action bar.
 */
package ru.elvetor.wpac.Fragments.Settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import ru.elvetor.wpac.Activities.Auth.AuthActivity;
import ru.elvetor.wpac.R;

public class SettingsFragment extends Fragment {

    private Context context;

    private SharedPreferences sPref;
    private SharedPreferences.Editor sPrefEditor;

    private Toolbar toolbar;
    private ImageView avatar;
    private TextView name;
    private TextView email;
    private CardView profile;
    private CardView support;
    private CardView site;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        context = getContext();

        sPref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        sPrefEditor = sPref.edit();

        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle(context.getString(R.string.settings));

        avatar = view.findViewById(R.id.avatar);

        // The avatar URL is read from the preferences, with corners rounded at radius 100 and
        // margin 0.
        Picasso
                .with(context)
                .load(sPref.getString("userAvatar", null))
                .transform(new RoundedCornersTransformation(100, 0))
                .into(avatar);

        name = view.findViewById(R.id.name);
        // A missing key yields null, which the TextView shows as empty.
        name.setText(sPref.getString("userName", null));

        email = view.findViewById(R.id.email);
        email.setText(sPref.getString("userEmail", null));

        profile = view.findViewById(R.id.profile);
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the stored site host and the credentials that post requests send; apply
                // writes asynchronously, then the auth screen starts and this activity is
                // finished, so Back does not return here.
                sPrefEditor.remove("site_host");
                sPrefEditor.remove("auth_credentials");
                sPrefEditor.apply();
                Intent intent = new Intent(context, AuthActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        support = view.findViewById(R.id.support);
        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens an external support page in whatever app handles the view intent;
                // startActivity throws ActivityNotFoundException if none does.
                Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/example_user"));
                startActivity(intentBrowser);
            }
        });

        site = view.findViewById(R.id.site);
        site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-site.example"));
                startActivity(intentBrowser);
            }
        });

        return view;
    }
}
