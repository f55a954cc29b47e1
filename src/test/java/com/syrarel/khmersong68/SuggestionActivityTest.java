/*
 * Checks SuggestionActivity end to end against the server held by ScreenTest. fill types the four
 * fields and clicks submit. One test waits for the posted JSON and compares each field, the
 * cleared inputs and the confirmation dialog. The other checks that a missing title or description
 * only raises a toast and that nothing reaches the server.
 */
package com.syrarel.khmersong68;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SuggestionActivityTest extends ScreenTest {

    /**
     * Each call builds and sets up a new activity, types the four fields and clicks submit. The
     * rejection toasts are asserted right after this returns, so validation happens within the
     * click, while an accepted form's post is only awaited later.
     */
    private SuggestionActivity fill(String title, String artist, String name, String description) {
        SuggestionActivity form = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_title)).setText(title);
        ((EditText) form.findViewById(R.id.et_artist)).setText(artist);
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_description)).setText(description);
        form.findViewById(R.id.button_sugg_submit).performClick();
        return form;
    }

    @Test
    public void aSubmittedSuggestionReachesTheServerAndClearsTheForm() {
        SuggestionActivity form = fill("Golden Bridge", "Dara Kim", "Vanna", "Please add the live version");
        // Both conditions are awaited. The post is recorded on the HTTP server's thread and the
        // dialog is shown on the activity's side, and neither one implies the other has happened
        // yet.
        waitFor(() -> !server.suggestions().isEmpty() && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);

        // The form's fields arrive as the JSON keys title, artist, name and description, with
        // their text unchanged.
        JsonObject sent = server.suggestions().get(0);
        assertEquals("Golden Bridge", sent.get("title").getAsString());
        assertEquals("Dara Kim", sent.get("artist").getAsString());
        assertEquals("Vanna", sent.get("name").getAsString());
        assertEquals("Please add the live version", sent.get("description").getAsString());
        // Only title and description are checked for clearing; artist and name are not asserted
        // either way.
        assertEquals("", ((EditText) form.findViewById(R.id.et_title)).getText().toString());
        assertEquals("", ((EditText) form.findViewById(R.id.et_description)).getText().toString());
        // An AlertDialog's message view has the platform id android.R.id.message, which is how the
        // shown text is read back.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(form.getString(R.string.suggestion_completed), message.getText().toString());
    }

    @Test
    public void aMissingTitleOrDescriptionSendsNothing() {
        SuggestionActivity form = fill("", "Dara Kim", "Vanna", "Please add it");
        assertEquals(form.getString(R.string.enter_song_title), ShadowToast.getTextOfLatestToast());
        // A title alone is not enough: with artist, name and description all empty, the latest
        // toast asks for the description.
        fill("Golden Bridge", "", "", "");
        assertEquals(form.getString(R.string.enter_song_desc), ShadowToast.getTextOfLatestToast());
        // The always-true condition makes this call a pause point before the final check, giving
        // any request from the two clicks a chance to be recorded.
        waitFor(() -> true);
        assertTrue(server.suggestions().isEmpty());
    }
}
