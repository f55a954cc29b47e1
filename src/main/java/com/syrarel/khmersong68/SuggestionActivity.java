/*
 * Collects a song suggestion and sends it. The title and description must be filled in, and the
 * network must be available. SuggestionTask then sends the request built by
 * helper.buildSuggestionRequest, showing a progress dialog until it answers. A "1" result clears
 * every field and shows a confirmation dialog.
 */
package com.syrarel.khmersong68;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.LocalSongStore;
import app.core.callback.SuggestionCallback;
import app.core.task.SuggestionTask;

public class SuggestionActivity extends AppCompatActivity {

    private EditText titleInput;
    private EditText artistInput;
    private EditText nameInput;
    private EditText descriptionInput;
    private LocalSongStore helper;
    /**
     * Created once in onCreate and reused for every submission, so submitSuggestion must not run
     * before onCreate.
     */
    private ProgressDialog progressDialog;

    /**
     * The title is always the upload-success string; the button has no action of its own and only
     * closes the dialog.
     */
    private void showResultDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.upload_success));
        builder.setMessage(message);
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * Fields are read when the request is built, in the order name, title, artist, description,
     * and all are sent even when empty.
     */
    public void submitSuggestion() {
        if (helper.isNetworkAvailable()) {
            new SuggestionTask(new SuggestionCallback() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String result) {
                    progressDialog.dismiss();
                    // Only "1" clears the form; any other result just closes the progress dialog
                    // and keeps the typed text.
                    if (result.equals("1")) {
                        nameInput.setText("");
                        titleInput.setText("");
                        artistInput.setText("");
                        descriptionInput.setText("");
                        showResultDialog(getResources().getString(R.string.suggestion_completed));
                    }
                }
            }, helper.buildSuggestionRequest(nameInput.getText().toString(), titleInput.getText().toString(), artistInput.getText().toString(), descriptionInput.getText().toString())).execute();

        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        helper = new LocalSongStore(this);
        helper.applyWindowStyle(getWindow());
        helper.adjustWindow(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        Toolbar toolbar = this.findViewById(R.id.toolbar_sugg);
        setSupportActionBar(toolbar);
        // The toolbar is set as the action bar just above, so getSupportActionBar is expected to
        // be non-null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Button btnSubmit = findViewById(R.id.button_sugg_submit);
        descriptionInput = findViewById(R.id.et_description);
        titleInput = findViewById(R.id.et_title);
        nameInput = findViewById(R.id.et_name);
        artistInput = findViewById(R.id.et_artist);
        // The button background is drawn by helper in the primary colour, replacing the layout's
        // own background.
        btnSubmit.setBackground(helper.createButtonBackground(getResources().getColor(R.color.colorPrimary)));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only title and description are required; name and artist may stay empty, and a
                // field holding only spaces passes, since it is not equal to "".
                if (titleInput.getText().toString().equals("")) {
                    Toast.makeText(SuggestionActivity.this, getString(R.string.enter_song_title), Toast.LENGTH_SHORT).show();
                } else if (descriptionInput.getText().toString().equals("")) {
                    Toast.makeText(SuggestionActivity.this, getString(R.string.enter_song_desc), Toast.LENGTH_SHORT).show();
                } else {
                    submitSuggestion();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves like the system back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
