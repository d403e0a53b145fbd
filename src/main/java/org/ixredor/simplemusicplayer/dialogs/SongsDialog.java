/*
 * Lets the user choose a starting track of an album from a NumberPicker. The album and its songs
 * travel as fragment arguments. Pressing Play builds a Playlist from the chosen song and every
 * song after it, then hands it to the hosting activity. The neutral button opens an InfoDialog
 * when the album has info. The activity must implement OnPlaylistCreatedListener, because
 * onCreateDialog casts it without a check.
 */
package org.ixredor.simplemusicplayer.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import org.ixredor.simplemusicplayer.R;
import org.ixredor.simplemusicplayer.objects.Album;
import org.ixredor.simplemusicplayer.objects.Playlist;
import org.ixredor.simplemusicplayer.objects.Song;

public class SongsDialog extends DialogFragment {

    /*
        Gives the user an option to choose from a list of songs to play from (via pick and play)
    */

    private static final String ALBUM_KEY = "album";
    private static final String SONGS_KEY = "songs";

    public interface OnPlaylistCreatedListener {
        void onPlaylistCreated(Playlist playlist);
    }

    public static SongsDialog newInstance(Album album, List<Song> songs) {
        SongsDialog ret = new SongsDialog();
        Bundle args = new Bundle();
        // The raw cast requires the caller to pass an ArrayList instance. Any other List
        // implementation throws ClassCastException here.
        args.putParcelableArrayList(SONGS_KEY, (ArrayList) songs);
        args.putSerializable(ALBUM_KEY, album);
        ret.setArguments(args);

        return ret;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Album album = (Album) getArguments().getSerializable(ALBUM_KEY);
        final List<Song> songs = getArguments().getParcelableArrayList(SONGS_KEY);
        // Throws ClassCastException while the dialog is built if the host activity does not
        // implement the interface.
        final OnPlaylistCreatedListener onPlaylistCreatedListener = (OnPlaylistCreatedListener) getActivity();

        final NumberPicker picker = (NumberPicker) View.inflate(getActivity(), R.layout.dialog_songs, null);
        setPicker(songs, picker);

        String name;
        if ( album == null )
            name = "";
        else
            name = album.getName();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(name).setView(picker)
                .setPositiveButton(R.string.play, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        int songIndex = picker.getValue();
                        if (songs != null) {
                            // The picker value equals the list index. With five songs and a pick
                            // of 2, the playlist keeps songs 2, 3 and 4 in order.
                            List<Song> newSongs = songs.subList(songIndex, songs.size());
                            // Copies the subList view into its own ArrayList, so the playlist does
                            // not rely on the argument list behind it.
                            Playlist playlist = new Playlist(album, new ArrayList<Song>(newSongs));
                            onPlaylistCreatedListener.onPlaylistCreated(playlist);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.show_album_info, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without album info nothing opens, but the dialog still closes, because
                        // AlertDialog buttons dismiss it by default.
                        if ( album != null && album.hasInfo() ) {
                            final InfoDialog infoDialog = InfoDialog.newInstance(album.getInfo());
                            infoDialog.show(getFragmentManager(), null);
                        }
                    }
                });

        return builder.create();
    }

    /**
     * Maps picker values 0 to size-1 onto list indexes and labels each with its track number and
     * title. The list must be non-null and non-empty for that range to be valid.
     */
    private void setPicker(List<Song> songs, NumberPicker picker)
    {
        final int length = songs.size();
        picker.setMinValue(0);
        picker.setMaxValue(length - 1); //Number Picker max value is inclusive
        final String[] displayedValues = new String[length];


        for (int i = 0; i < length; i++)
        {
            int trackNumber = songs.get(i).getTrackNumber();
            // An untagged track number of 0 falls back to the one-based position, so the third
            // such song shows as "3. title".
            if ( trackNumber == 0 )
                trackNumber = i + 1;

            displayedValues[i] = trackNumber + ". " + songs.get(i).getTitle();

        }
        picker.setDisplayedValues(displayedValues);
    }
}
