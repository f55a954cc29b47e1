/*
 * Gathers device-side helpers for the screens, each working from the Context given at
 * construction. filterList reads FavoriteStore to set each song's flags before a list binds it.
 * download runs an AsyncTask that writes the file through MusicApi, records it in FavoriteStore
 * and then posts a sticky Album on BusProvider's bus. The other methods style windows and buttons,
 * and build the suggestion JSON.
 */
package app.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.JsonObject;
import com.syrarel.khmersong68.R;

import app.model.Album;
import app.model.Song;
import app.task.MusicApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * What the screens ask of the device: the network, the local library's marks on a song list,
 * downloads, window and button styling, and the suggestion request.
 */
public class LocalSongStore {

    private final Context context;

    public LocalSongStore(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when no network is active, so that case counts as
        // offline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Marks each song from FavoriteStore: hidden when it is a favourite, enabled when it is
     * downloaded. Returns the same list.
     */
    public List<Song> filterList(List<Song> songs) {
        FavoriteStore store = FavoriteStore.getInstance(context);
        for (Song song : songs) {
            // This runs two FavoriteStore queries per song, on the calling thread.
            song.setHidden(store.isFavorite(song.getId()));
            // A song counts as downloaded exactly when the download table holds a path for its id.
            song.setEnabled(store.getDownloadPath(song.getId()) != null);
        }
        return songs;
    }

    /**
     * Fetches the song's url in the background into the app's files and records it in
     * FavoriteStore. Once stored, the song counts as downloaded and a sticky Album on the bus
     * refreshes the lists.
     */
    public void download(Song song) {
        // The application context goes to the task so that it holds no reference to the screen
        // that started it.
        new DownloadTask(context.getApplicationContext(), song).execute();
    }

    /**
     * The class is static, so the task keeps no reference to the LocalSongStore or to its context.
     */
    private static final class DownloadTask extends AsyncTask<Void, Void, Boolean> {
        private final Context context;
        private final Song song;

        DownloadTask(Context context, Song song) {
            this.context = context;
            this.song = song;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The file is named by song id under files/songs, so downloading the same song again
            // overwrites it.
            File file = new File(context.getFilesDir(), "songs/" + song.getId());
            // The result is not needed: if the directory is still missing, FileOutputStream throws
            // an IOException that the catch handles.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // A null body makes MusicApi send a GET, and the response bytes stream straight
                // into the file.
                MusicApi.fetch(song.getUrl(), null, out);
            } catch (IOException e) {
                Log.w("LocalSongStore", "download of " + song.getUrl() + " failed: " + e.getMessage());
                // try-with-resources has already closed the stream, so the partial file can be
                // removed.
                file.delete();
                return false;
            }
            // The song is recorded only after the whole response has been written.
            FavoriteStore.getInstance(context).addDownload(song, file.getPath());
            return true;
        }

        @Override
        protected void onPostExecute(Boolean stored) {
            if (stored) {
                // onPostExecute runs on the main thread. The flag is set on this Song object only,
                // so a list shows it only if it holds the same instance or refreshes.
                song.setEnabled(true);
                // Sticky, so a subscriber that registers later still receives the latest Album.
                BusProvider.getBus().postSticky(new Album(song.getAlbumId(), song.getAlbum(), null));
            }
        }
    }

    /**
     * Status bar in the app's dark primary colour.
     */
    public void applyWindowStyle(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(context.getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * The form resizes above the keyboard, which stays hidden until a field is tapped.
     */
    public void adjustWindow(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * A rounded button background in the given colour.
     */
    public Drawable createButtonBackground(int colour) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(colour);
        // Converts 8 dp to pixels: at density 2.0 the radius is 16 px.
        background.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        return background;
    }

    /**
     * The JSON body that SuggestionTask posts.
     */
    public String buildSuggestionRequest(String name, String title, String artist, String description) {
        JsonObject request = new JsonObject();
        request.addProperty("name", name);
        request.addProperty("title", title);
        request.addProperty("artist", artist);
        request.addProperty("description", description);
        // Example: name "A", title "B", artist "C" and description "D" give
        // {"name":"A","title":"B","artist":"C","description":"D"}, since JsonObject keeps
        // insertion order.
        return request.toString();
    }
}
