/*
 * Lists songs from a playlist or a plain list through BaseGenericAdapter and highlights the row at
 * selectedIndex. Each row shows "track. title", the artist, and the album name with the year in
 * parentheses when the year is not zero. setSelectedIndex clamps the new index to the list and
 * refreshes the rows.
 */
package org.ixredor.simplemusicplayer.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import org.ixredor.simplemusicplayer.R;
import org.ixredor.simplemusicplayer.objects.Playlist;
import org.ixredor.simplemusicplayer.objects.Song;

public class SongsAdapter extends BaseGenericAdapter<Song, SongsAdapter.ViewHolder> {

    private int selectedIndex;

    public SongsAdapter(Context context, int resource, Playlist playlist) {
        super(context, resource, playlist.getSongList());
        // A playlist index of -1 is turned into 0, so the first row is highlighted.
        selectedIndex = playlist.getIndex();
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }
    }

    public SongsAdapter(Context context, int resource, List<Song> songs) {
        super(context, resource, songs);
        selectedIndex = 0;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Clamps into range. Example with 5 songs: 7 becomes 4 and -3 becomes 0. On an empty list,
        // 7 first becomes -1 and then 0.
        if (selectedIndex >= getCount()) {
            selectedIndex = getCount() - 1;
        }
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected Class<ViewHolder> getViewHolderClass() {
        return ViewHolder.class;
    }

    @Override
    protected void setViews(Song song, ViewHolder holder) {
        int position = getPosition(song);
        // Non-selected rows clear the background so a reused view does not keep the mark.
        if (position == selectedIndex) {
            holder.root.setBackgroundResource(R.color.marked_color);
        } else {
            holder.root.setBackground(null);
        }
        holder.name.setText(String.format(Locale.getDefault(), "%d. %s", song.getTrackNumber(), song.getTitle()));
        holder.artist.setText(song.getArtist());
        // A year of 0 is shown as the album name alone; otherwise the year is appended, as in
        // "Name (N)".
        if (song.getYear() == 0) {
            holder.info.setText(song.getAlbumName());
        } else {
            holder.info.setText(String.format(Locale.getDefault(), "%s (%d)", song.getAlbumName(), song.getYear()));
        }
    }

    static class ViewHolder implements ViewBaseHolder {
        TextView artist;
        TextView name;
        TextView info;
        View root;

        public ViewHolder() {
        }

        @Override
        public void initViews(View root) {
            this.root = root;
            name = (TextView) root.findViewById(R.id.textViewItemSongName);
            artist = (TextView) root.findViewById(R.id.textViewItemSongArtistName);
            info = (TextView) root.findViewById(R.id.textViewItemSongAlbumInfo);
        }
    }
}
