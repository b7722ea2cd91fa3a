/*
 * Signs the user into a site. It checks the entered address, username and password, then calls the
 * site's auth endpoint with HTTP Basic credentials. On success it stores the returned user's
 * profile, the address and the credential string in the "settings" preferences, then opens
 * MainActivity. The address and credential keys are removed each time the activity is created, so
 * they are present only after a successful sign-in. The sign-in button is disabled during an
 * attempt and re-enabled on every path that ends the attempt without leaving the screen. A help
 * link shows the site requirements, and pressing back twice within a second sends the app to the
 * background.
 */
package ru.elvetor.wpac.Activities.Auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Credentials;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.elvetor.wpac.Activities.MainActivity;
import ru.elvetor.wpac.Api;
import ru.elvetor.wpac.Classes.Users.User;
import ru.elvetor.wpac.R;

public class AuthActivity extends AppCompatActivity {
    private SharedPreferences sPref;
    /**
     * The editor is kept in a field because the asynchronous sign-in callback writes the user data
     * through it after onCreate has returned.
     */
    private SharedPreferences.Editor sPrefEditor;
    private Context context;

    private ConstraintLayout layout;
    private Toolbar toolbar;

    private EditText siteHost, username, password;
    private TextView needHelp;
    private Button login;

    private String siteHostValue, basicAuth;

    /**
     * Time of the last back press that showed the exit hint; together with backButtonClicksCount
     * it drives the double-press exit in onBackPressed.
     */
    private long mLastClickTime = 0;
    private int backButtonClicksCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        context = this;

        sPref = getSharedPreferences("settings", MODE_PRIVATE);
        sPrefEditor = sPref.edit();
        // Clearing the stored host and credentials first means a cancelled or failed sign-in
        // leaves no earlier session for other screens to read, since they read auth_credentials
        // from the same preferences.
        sPrefEditor.remove("site_host");
        sPrefEditor.remove("auth_credentials");
        sPrefEditor.apply();

        layout = findViewById(R.id.layout);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        siteHost = findViewById(R.id.siteHost);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        needHelp = findViewById(R.id.needHelp);
        login = findViewById(R.id.signIn);
        
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Disabling the button blocks a second request while this one is validated or in
                // flight; every early return below and the failure callbacks re-enable it.
                login.setClickable(false);

                siteHost.setError(null);
                username.setError(null);
                password.setError(null);

                siteHostValue = siteHost.getText().toString();
                String usernameValue = username.getText().toString();
                String passwordValue = password.getText().toString();

                // Checks run in order and stop at the first problem, so only one field shows an
                // error at a time; for example, with both username and password empty only the
                // username is marked.
                if(siteHostValue.isEmpty()) {
                    siteHost.setError(getString(R.string.required_field));
                    login.setClickable(true);
                    return;
                } else if(usernameValue.isEmpty()) {
                    username.setError(getString(R.string.required_field));
                    login.setClickable(true);
                    return;
                } else if(passwordValue.isEmpty()) {
                    password.setError(getString(R.string.required_field));
                    login.setClickable(true);
                    return;
                } else if(!siteHostValue.startsWith("http://") && !siteHostValue.startsWith("https://")) {
                    siteHost.setError(getString(R.string.no_protocol_entered));
                    login.setClickable(true);
                    return;
                }

                // Only one trailing slash is removed, so an address typed with a final slash is
                // stored and used the same as one typed without it.
                if(siteHostValue.endsWith("/")) {
                    siteHostValue = siteHostValue.substring(0, siteHostValue.length() - 1);
                }

                // The loading dialog cannot be cancelled and stays up until a callback hides it;
                // on success it is not hidden because the screen moves on.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(R.layout.alert_loading)
                    .setCancelable(false);
                final AlertDialog alert = builder.create(); alert.show();

                // A new Retrofit client is built for each attempt against the entered address,
                // with Gson mapping the response body into a User.
                Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(siteHostValue)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
                Api client = retrofit.create(Api.class);

                // Credentials.basic yields the whole Authorization value, the word Basic followed
                // by Base64 of username:password. The same string is stored below and passed as
                // the credential in later requests.
                basicAuth = Credentials.basic(usernameValue, passwordValue);
                client.auth(basicAuth).enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        if(response.isSuccessful()) {
                            User user = response.body();

                            // The user's id, name, email and the avatar URL from get96 are saved
                            // together with the host and credential, so other screens can read
                            // them without signing in again.
                            sPrefEditor.putInt("userId", user.getId());
                            sPrefEditor.putString("userName", user.getName());
                            sPrefEditor.putString("userEmail", user.getAuthorEmail());
                            sPrefEditor.putString("userAvatar", user.getAvatarUrls().get96());
                            sPrefEditor.putString("site_host", siteHostValue);
                            sPrefEditor.putString("auth_credentials", basicAuth);
                            sPrefEditor.apply();

                            Intent intent = new Intent(AuthActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else {
                            alert.hide();
                            login.setClickable(true);

                            // A non-success HTTP status shows the response summary and leaves the
                            // user on this screen with the button usable again.
                            Snackbar.make(layout, response.toString(), Snackbar.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        // Transport failures are split by connectivity: with an active or
                        // connecting network the message is an unknown error, otherwise it is no
                        // internet connection.
                        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        final NetworkInfo netInfo = cm.getActiveNetworkInfo();
                        if(netInfo != null && netInfo.isConnectedOrConnecting()) {
                            Snackbar.make(layout, getString(R.string.unknown_error), Snackbar.LENGTH_LONG).show();
                        } else {
                            Snackbar.make(layout, getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
                        }

                        alert.hide();
                        login.setClickable(true);
                    }
                });
            }
        });

        needHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AuthActivity.this);
                builder.setTitle(getString(R.string.site_requirements_title))
                        .setMessage(getString(R.string.site_requirements))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.close), null);
                AlertDialog alert = builder.create(); alert.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Trace: a first press at least a second after the last hint records the time, shows the
        // hint and makes the count 1. A second press within 1000 ms finds the count at 2 and moves
        // the task to the back instead of finishing the activity.
        backButtonClicksCount++;
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            if(backButtonClicksCount > 1) {
                moveTaskToBack(true);
            }
        } else {
            mLastClickTime = SystemClock.elapsedRealtime();
            Snackbar.make(layout, getString(R.string.double_click_to_exit), Snackbar.LENGTH_SHORT).show();
        }
    }
}
