package ru.elvetor.wpac.Activities.Posts;

import android.support.v7.app.AppCompatActivity;

/**
 * Post settings. Nothing reaches this screen yet: it has no content.
 */
public class PostEditorSettingsActivity extends AppCompatActivity {
}
