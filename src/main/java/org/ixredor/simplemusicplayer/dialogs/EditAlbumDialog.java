/*
 * Shows a dialog with two text fields prefilled with an album name and artist, and reports the
 * edited text to a listener when OK is pressed. newInstance puts both values in the fragment
 * arguments, so they come back when the framework recreates the fragment. The listener is a plain
 * field set by the caller and is not saved with the fragment, so after recreation OK reports
 * nothing until setOnEditAlbumListener is called again.
 */
package org.ixredor.simplemusicplayer.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.ixredor.simplemusicplayer.R;

public class EditAlbumDialog extends DialogFragment {

    private static final String ALBUM_NAME_KEY = "albumName";
    private static final String ARTIST_KEY = "artist";
    /**
     * A value equal to this marker is shown as an empty field, so the user types a real name
     * instead of editing the marker.
     */
    private static final String UNKNOWN = "<unknown>";

    public interface OnEditAlbumListener {
        void onEditAlbum(String name, String artist);
    }

    private OnEditAlbumListener onEditAlbumListener;

    public void setOnEditAlbumListener(OnEditAlbumListener onEditAlbumListener) {
        this.onEditAlbumListener = onEditAlbumListener;
    }

    public static EditAlbumDialog newInstance(String albumName, String artistName) {
        EditAlbumDialog ret = new EditAlbumDialog();
        Bundle args = new Bundle();
        args.putString(ALBUM_NAME_KEY, albumName);
        args.putString(ARTIST_KEY, artistName);
        ret.setArguments(args);
        return ret;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // create view
        final View view = View.inflate(getActivity(), R.layout.dialog_album_edit, null);
        final EditText albumName = (EditText) view.findViewById(R.id.editTextDialogEditAlbumName);
        final EditText artist = (EditText) view.findViewById(R.id.editTextDialogEditAlbumArtist);

        // populate data
        String albumNameData = getArguments().getString(ALBUM_NAME_KEY, "");
        // getString with a default returns "" when the key is missing or holds null, so equals
        // never runs on null here.
        if ( albumNameData.equals(UNKNOWN) )
            albumNameData = "";
        albumName.setText(albumNameData);

        String artistData = getArguments().getString(ARTIST_KEY, "");
        if ( artistData.equals(UNKNOWN) )
            artistData = "";
        artist.setText(artistData);


        // build dialog
        builder.setTitle(R.string.edit_album_info)
                  .setView(view)
                  .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          // Sends the raw field text, which may be empty. Cancel has no listener
                          // and only dismisses, so it reports nothing.
                          if ( onEditAlbumListener != null )
                            onEditAlbumListener.onEditAlbum(albumName.getText().toString(), artist.getText().toString());
                      }
                  })
                  .setNegativeButton(R.string.cancel, null);

        return builder.create();
    }
}
