/*
 * Shows a two-column grid of one production's albums and loads them one page at a time through
 * AlbumLoadTask. The albums list is shared with AlbumAdapter. The fields albums, page, allLoaded,
 * loading and errorMessage, together with updateAdapter and updateEmptyState, are package-visible
 * and open to the AlbumByProductionCallback that each request is given. The scroll listener starts
 * a load only when neither allLoaded nor loading is set. When no album is loaded, updateEmptyState
 * swaps the grid for an error layout chosen by errorMessage.
 */
package com.syrarel.khmersong68;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AlbumAdapter;
import app.ads.InfiniteScrollListener;
import app.ads.LocalSongStore;
import app.model.Album;
import app.model.Artist;
import app.model.SearchParams;
import app.task.AlbumLoadTask;

import java.util.ArrayList;

/**
 * The albums of the production passed under "ALBUM_PRODUCTION", page by page; tapping one opens
 * its songs in SongDetailActivity.
 */
public class AlbumByProduction extends BaseActivity {

    /**
     * Shared by reference with the adapter; openAlbum reads it at the tapped position.
     */
    ArrayList<Album> albums;
    int page = 1;
    /**
     * Boxed Booleans, which the scroll guard unboxes, so they must never be set to null.
     */
    Boolean allLoaded = false;
    /**
     * Set before a scroll-triggered load, and cleared in this class only on the offline path; the
     * first load from onCreate does not set it.
     */
    Boolean loading = false;
    String errorMessage = "";
    FrameLayout emptyContainer;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    private AlbumAdapter adapter;
    private Artist production;
    private LocalSongStore helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The album layout is inflated into BaseActivity's content_frame instead of replacing the
        // whole content view.
        getLayoutInflater().inflate(R.layout.fragment_albums, findViewById(R.id.content_frame));
        // Requires the starting Intent to carry a Serializable Artist under this key; without one,
        // production is null and the next line throws.
        production = (Artist) getIntent().getSerializableExtra("ALBUM_PRODUCTION");
        getSupportActionBar().setTitle(production.getTitle());
        helper = new LocalSongStore(this);
        albums = new ArrayList<>();
        emptyContainer = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.rv_albums);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AlbumAdapter(this, this::openAlbum, albums);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new InfiniteScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int nextPage, int totalItemsCount) {
                if (!allLoaded && !loading) {
                    loading = true;
                    loadAlbums();
                }
            }
        });
        // The first load, where the network check decides between a request and the offline
        // message.
        loadAlbums();
    }

    private void loadAlbums() {
        if (helper.isNetworkAvailable()) {
            // The empty search text asks for every album of this production on the current page.
            new AlbumLoadTask(new AlbumByProductionCallback(this), "", production.getId(), page).execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            // Cleared so that a later scroll can try again.
            loading = false;
            updateEmptyState();
        }
    }

    private void openAlbum(int position) {
        Intent intent = new Intent(this, SongDetailActivity.class);
        SearchParams album = new SearchParams();
        album.setType("ALBUM");
        // The album id becomes the ALBUM query, and the album's description is passed as the
        // image, all under item_key.
        album.setQuery(albums.get(position).getId());
        album.setName(albums.get(position).getTitle());
        album.setImage(albums.get(position).getDescription());
        intent.putExtra("item_key", album);
        startActivity(intent);
    }

    final void updateAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The list, or the message for errorMessage with a retry button that starts again from page 1.
     */
    final void updateEmptyState() {
        boolean empty = albums.isEmpty();
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyContainer.setVisibility(empty ? View.VISIBLE : View.GONE);
        // Cleared every time so that repeated calls never stack error views.
        emptyContainer.removeAllViews();
        if (empty) {
            // Picks the layout by comparing the message with the two known strings; any other
            // text, including the initial empty string, uses layout_err_nodata.
            int layout = errorMessage.equals(getString(R.string.err_internet_not_conn)) ? R.layout.layout_err_internet
                    : errorMessage.equals(getString(R.string.err_server)) ? R.layout.layout_err_server
                    : R.layout.layout_err_nodata;
            View view = getLayoutInflater().inflate(layout, emptyContainer, false);
            ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            view.findViewById(R.id.btn_empty_try).setOnClickListener(v -> {
                // Retrying restarts from page 1; albums is always empty while this button is
                // showing.
                allLoaded = false;
                page = 1;
                loadAlbums();
            });
            emptyContainer.addView(view);
        }
    }
}
