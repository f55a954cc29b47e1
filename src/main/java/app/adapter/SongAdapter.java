/*
 * Binds Song objects to item_song rows and narrows them with a Filter. It keeps two lists. The
 * first is songs, the caller's list, which every position sent to SongActionListener indexes. The
 * second is shown, which the rows are drawn from; it starts as songs itself and is swapped when
 * filter results are published. The two button states only mirror per-song flags that are set
 * before binding, for example by LocalSongStore.filterList.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrarel.khmersong68.R;

import app.callback.SongActionListener;
import app.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The song rows of every list. A row's tap plays, its favourite button (on while the song's hidden
 * flag is set) calls onFavorite, and its download button (on while the enabled flag is set, shown
 * for the "online" kind only) calls onDownload; each reports the song's position in the caller's
 * list. The adapter shows that list itself, so pages the caller adds show on
 * notifyDataSetChanged, until the search filter narrows the rows.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongHolder> {

    /**
     * Looks up the row's views once for each inflated row, so that binding only sets text, state
     * and listeners.
     */
    static class SongHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView singer;
        final View favorite;
        final View download;

        SongHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_song_title);
            singer = view.findViewById(R.id.tv_song_singer);
            favorite = view.findViewById(R.id.btn_favorite);
            download = view.findViewById(R.id.btn_download);
        }
    }

    private final Context context;
    private final SongActionListener listener;
    /**
     * The caller's list, shared by reference: the filter searches it, updateItem writes into it,
     * and tap positions index it.
     */
    private final List<Song> songs;
    /**
     * Only the exact value "online" shows the download button.
     */
    private final String kind;
    /**
     * The list the rows show: songs itself, or the match list from the last filter. getItemCount
     * and onBindViewHolder read only this list.
     */
    private List<Song> shown;

    public SongAdapter(Context context, SongActionListener listener, List<Song> songs, String kind) {
        this.context = context;
        this.listener = listener;
        this.songs = songs;
        this.kind = kind;
        this.shown = songs;
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongHolder(LayoutInflater.from(context).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(SongHolder holder, int position) {
        // position indexes shown, which is a different list from songs while a filter is active.
        Song song = shown.get(position);
        holder.title.setText(song.getTitle());
        holder.singer.setText(song.getSinger());
        holder.favorite.setSelected(song.isHidden());
        holder.download.setSelected(song.isEnabled());
        // GONE rather than INVISIBLE, so the row lays out without any space for the button.
        holder.download.setVisibility("online".equals(kind) ? View.VISIBLE : View.GONE);
        // indexOf maps the row back to the caller's list, so a tap on the second row of a filtered
        // view reports where that song sits in songs. It relies on Song.equals and gives -1 when
        // the song is no longer in songs.
        holder.itemView.setOnClickListener(view -> listener.onPlay(song, songs.indexOf(song)));
        holder.favorite.setOnClickListener(view -> listener.onFavorite(song, songs.indexOf(song)));
        holder.download.setOnClickListener(view -> listener.onDownload(song, songs.indexOf(song)));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    /**
     * Rebinds the row after the caller has changed the song in place, for example its hidden or
     * enabled flag.
     */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public void updateItem(int position, Song song) {
        // Because songs is shared, this also replaces the element in the caller's list.
        songs.set(position, song);
        notifyItemChanged(position);
    }

    /**
     * The caller has already removed the song from its list.
     */
    public void removeItem(int position) {
        // Only the notification is sent here. The position must be the one the row had before the
        // caller removed the song.
        notifyItemRemoved(position);
    }

    /**
     * Narrows the rows to the songs whose title or singer holds the query (any case; %20 stands
     * for a space); an empty query shows every song again.
     */
    public Filter getSearchFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // Example: "Love%20Song " becomes "love song", which matches a title "Love Song 2"
                // or a singer "LOVE SONG".
                String text = query.toString().replace("%20", " ").trim().toLowerCase();
                List<Song> matches = new ArrayList<>();
                for (Song song : songs) {
                    // An empty query keeps every song, so matches then holds the whole list.
                    if (text.isEmpty() || contains(song.getTitle(), text) || contains(song.getSinger(), text)) {
                        matches.add(song);
                    }
                }
                FilterResults results = new FilterResults();
                // For an empty query the caller's list itself is published, so shown points back
                // at songs and pages added to it later show again.
                results.values = text.isEmpty() ? songs : matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                // publishResults runs on the main thread, so the swap of shown and the notify
                // reach RecyclerView together.
                shown = (List<Song>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * A null title or singer never matches, so it cannot throw.
     */
    private static boolean contains(String field, String text) {
        return field != null && field.toLowerCase().contains(text);
    }
}
