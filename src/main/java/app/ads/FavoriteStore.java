/*
 * Keeps the local song library in one SQLite database, opened through a process-wide singleton.
 * The favorite, recent and download tables store each song as its Gson JSON, keyed by song id, so
 * every read rebuilds a full Song. put writes with replace-on-conflict, and that is also what
 * gives rowid its recency order. Playlists are one table with a row for each song, grouped by name
 * when they are listed. Every query runs on the calling thread.
 */
package app.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import app.model.Song;
import app.model.TagGroup;

import java.io.File;
import java.util.ArrayList;

/**
 * The local library in SQLite (AppConfig.databaseName): favourites, recently played songs,
 * downloads and playlists. Songs are stored whole, as their JSON, so that a stored song plays
 * again.
 */
public class FavoriteStore extends SQLiteOpenHelper {

    /**
     * Created lazily under the class lock, so every caller shares one helper and one connection.
     */
    private static FavoriteStore instance;

    private final Gson gson = new Gson();

    public static synchronized FavoriteStore getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton holds no Activity.
            instance = new FavoriteStore(context.getApplicationContext());
        }
        return instance;
    }

    private FavoriteStore(Context context) {
        // Schema version 1. onCreate runs only when the database file does not exist yet.
        super(context, AppConfig.databaseName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favorite (id TEXT PRIMARY KEY, song TEXT)");
        db.execSQL("CREATE TABLE recent (id TEXT PRIMARY KEY, song TEXT)");
        // path holds the location of the downloaded file, which getDownloadPath and deleteSong
        // read.
        db.execSQL("CREATE TABLE download (id TEXT PRIMARY KEY, song TEXT, path TEXT)");
        // one row for each song of a playlist
        db.execSQL("CREATE TABLE playlist (name TEXT, category TEXT, song TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isFavorite(String id) {
        // id is the primary key, so the count is always 0 or 1.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "favorite", "id = ?", new String[]{id}) > 0;
    }

    public void addFavorite(Song song) {
        put("favorite", song, null);
    }

    public void removeFavorite(String id) {
        getWritableDatabase().delete("favorite", "id = ?", new String[]{id});
    }

    public ArrayList<Song> getFavorites() {
        // rowid order is the order in which songs were last added, oldest first.
        return songs("SELECT song FROM favorite ORDER BY rowid", new String[0]);
    }

    /**
     * Records a played song; playing it again makes it the newest.
     */
    public void addRecent(Song song) {
        put("recent", song, null);
    }

    public ArrayList<Song> getRecentSongs(boolean newestFirst, String limit) {
        // Only the order keyword goes into the SQL text; the limit is bound as an argument.
        // Example: newestFirst true with limit "10" gives the ten most recently played songs.
        return songs("SELECT song FROM recent ORDER BY rowid " + (newestFirst ? "DESC" : "ASC") + " LIMIT ?",
                new String[]{limit});
    }

    public void addDownload(Song song, String path) {
        put("download", song, path);
    }

    /**
     * The downloaded file of the song, or null when it is not downloaded.
     */
    public String getDownloadPath(String id) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT path FROM download WHERE id = ?", new String[]{id})) {
            // moveToFirst is false when no row matches, which is what makes null mean not
            // downloaded.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Deletes the downloaded file of the song and its record.
     */
    public void deleteSong(String id) {
        // The path is read before the row is deleted, because after that it cannot be found. The
        // row is removed whatever File.delete returns.
        String path = getDownloadPath(id);
        if (path != null) {
            new File(path).delete();
        }
        getWritableDatabase().delete("download", "id = ?", new String[]{id});
    }

    public ArrayList<Song> getPlaylistSongs(String name) {
        return songs("SELECT song FROM playlist WHERE name = ? ORDER BY rowid", new String[]{name});
    }

    public ArrayList<TagGroup> getPlaylists() {
        ArrayList<TagGroup> playlists = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT name, category FROM playlist GROUP BY name ORDER BY MIN(rowid)", null)) {
            while (cursor.moveToNext()) {
                // Only name and category are read here; the third TagGroup argument stays null.
                playlists.add(new TagGroup(cursor.getString(0), cursor.getString(1), null));
            }
        }
        return playlists;
    }

    /**
     * Inserts the song, replacing its earlier row, so it moves to the end of the table's order.
     */
    private void put(String table, Song song, String path) {
        ContentValues values = new ContentValues();
        values.put("id", song.getId());
        values.put("song", gson.toJson(song));
        // Only the download table has a path column, so path is added only when one is given.
        if (path != null) {
            values.put("path", path);
        }
        // CONFLICT_REPLACE deletes the row with the same id and inserts a new one, which gets a
        // new rowid at the end of the table's order.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private ArrayList<Song> songs(String sql, String[] args) {
        ArrayList<Song> songs = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                // Each stored JSON string is turned back into a Song with every field Gson wrote,
                // so it can be played or downloaded again.
                songs.add(gson.fromJson(cursor.getString(0), Song.class));
            }
        }
        return songs;
    }
}
