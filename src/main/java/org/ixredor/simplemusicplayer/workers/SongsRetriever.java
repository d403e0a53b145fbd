/*
 * Fetches one album's song list from the DataManager singleton on a worker thread, delivering it
 * through the BackgroundTask callback on the creating thread.
 */
package org.ixredor.simplemusicplayer.workers;

import android.content.Context;

import java.util.List;

import org.ixredor.simplemusicplayer.db.DataManager;
import org.ixredor.simplemusicplayer.objects.Album;
import org.ixredor.simplemusicplayer.objects.Song;

public class SongsRetriever extends BackgroundTask<Album, List<Song>> {

    private Context context;

    public SongsRetriever(Context context, Callback<List<Song>> callback) {
        super(callback);
        this.context = context;
    }

    @Override
    protected List<Song> doInBackground(Album param) {
        return DataManager.getInstance(context).getSongList(param);
    }
}
