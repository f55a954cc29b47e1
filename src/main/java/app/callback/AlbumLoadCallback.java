/*
 * The contract for AlbumLoadTask's listeners: onStart on the main thread before the request, then
 * one onAlbumsLoaded, which gets "0" and an empty list on failure.
 */
package app.callback;

import app.model.Album;

import java.util.List;

/**
 * Receives one page of albums from AlbumLoadTask: "1" with the page on success.
 */
public interface AlbumLoadCallback {
    void onStart();

    void onAlbumsLoaded(String code, List<Album> albums);
}
