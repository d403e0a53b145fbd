/*
 * Shows an album's wiki text, rendered from HTML, in a dialog titled with the album name.
 * newInstance stores the AlbumInfo as a Serializable argument and onCreate reads it back. Because
 * onCreate runs before onCreateDialog, the field is set before the dialog is built, including
 * after the fragment is recreated.
 */
package org.ixredor.simplemusicplayer.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import org.ixredor.lastfm.objects.AlbumInfo;
import org.ixredor.simplemusicplayer.R;

public class InfoDialog extends DialogFragment {

    private static final String ALBUM_INFO_KEY = "Info";

    private AlbumInfo info;

    public static InfoDialog newInstance(AlbumInfo info) {
        InfoDialog ret = new InfoDialog();

        Bundle args = new Bundle();
        args.putSerializable(ALBUM_INFO_KEY, info);
        ret.setArguments(args);

        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.info = (AlbumInfo) getArguments().getSerializable(ALBUM_INFO_KEY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TextView infoText = (TextView) View.inflate(getActivity(), R.layout.dialog_info, null);
        // Html.fromHtml turns the markup into styled text instead of showing the tags literally.
        infoText.setText(Html.fromHtml(info.getWiki()));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(info.getName())
                .setView(infoText)
                .setPositiveButton(R.string.ok, null);

        return builder.create();
    }
}
