/*
 * Loads the artist-to-albums map from the DataManager singleton on a worker thread and hands it to
 * the callback on the thread that created the task. The String passed to execute goes to
 * getAlbumsInfo unchanged.
 */
package org.ixredor.simplemusicplayer.workers;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.ixredor.simplemusicplayer.db.DataManager;
import org.ixredor.simplemusicplayer.objects.Album;
import org.ixredor.simplemusicplayer.objects.Artist;

public class AlbumsRetriever extends BackgroundTask<String, Map<Artist, List<Album>>> {

    private Context context;

    public AlbumsRetriever(Context context, Callback<Map<Artist, List<Album>>> callback) {
        super(callback);
        this.context = context;
    }

    @Override
    protected Map<Artist, List<Album>> doInBackground(String param) {
        return DataManager.getInstance(context).getAlbumsInfo(param);
    }
}
