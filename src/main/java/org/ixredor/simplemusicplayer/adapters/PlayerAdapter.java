/*
 * Flattens artists and their albums into one RecyclerView list laid out as a grid: each artist is
 * a title row across the full width, followed by its albums as cells, four to a row. init fills a
 * SparseArray from position to a Type entry holding the view type and the object, and the count,
 * view type, span and bind methods all read from it. Filtering searches the full artist list and
 * map kept from the constructor and rebuilds the array from the matches. Album cells show a cover
 * obtained through InfoRetriever and Glide, mark the album matching selectedAlbum and the current
 * album, and pass clicks and long clicks to the listener.
 */
package org.ixredor.simplemusicplayer.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.ixredor.lastfm.InfoRetriever;
import org.ixredor.lastfm.objects.AlbumInfo;
import org.ixredor.lastfm.objects.Image;
import org.ixredor.simplemusicplayer.R;
import org.ixredor.simplemusicplayer.objects.Album;
import org.ixredor.simplemusicplayer.objects.Artist;
import org.ixredor.simplemusicplayer.objects.BaseObject;

public class PlayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Used as the span of one album cell in the grid, while a title row takes ALBUMS_PER_ROW
     * spans.
     */
    public static final int TITLES_PER_ROW = 1;
    public static final int ALBUMS_PER_ROW = 4;
    private static final int TITLE_TYPE = 0;
    private static final int ALBUM_TYPE = 1;

    private Context context;
    private int resourceTitle;
    private int resourceAlbum;
    private String selectedAlbum;
    private Album currentAlbum;
    private SparseArray<Type> typesArray;

    /**
     * The unfiltered input, held by reference; every filter pass starts from these, so narrowing
     * never loses data for later queries.
     */
    private final List<Artist> allArtists;
    private final Map<Artist, List<Album>> allData;

    private OnAlbumClickListener onAlbumClickListener;

    public PlayerAdapter(Context context, int resourceTitle, int resourceAlbum, List<Artist> artists, Map<Artist, List<Album>> data,
                         OnAlbumClickListener onAlbumClickListener) {
        this.context = context;
        this.resourceTitle = resourceTitle;
        this.resourceAlbum = resourceAlbum;
        this.onAlbumClickListener = onAlbumClickListener;
        this.typesArray = new SparseArray<>();
        // init runs before the final fields are set, which is possible because it works only on
        // its arguments and typesArray.
        init(artists, data);

        this.allArtists = artists;
        this.allData = data;
    }

    /**
     * Positions are consecutive from zero in artist order. Example: artist A with 2 albums and
     * artist B with 1 give 0 title A, 1 and 2 albums of A, 3 title B, 4 album of B. An artist with
     * an empty list still gets a title row, while an artist missing from the map makes size throw.
     */
    private void init(List<Artist> artists, Map<Artist, List<Album>> data) {
        typesArray.clear();
        int index = 0;
        for (Artist currentArtist : artists) {
            List<Album> currentAlbums = data.get(currentArtist);
            typesArray.put(index++, new Type(TITLE_TYPE, currentArtist));
            for (int j = 0; j < currentAlbums.size(); j++) {
                typesArray.put(index++, new Type(ALBUM_TYPE, currentAlbums.get(j)));
            }
        }
    }

    /**
     * The grid has four spans. A title needs all four, so it starts a new row even after a partly
     * filled album row. Example: 6 albums give a title row, then rows of 4 and 2 cells.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        GridLayoutManager layoutManager = new GridLayoutManager(context, ALBUMS_PER_ROW);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = typesArray.get(position).type;
                return (type == TITLE_TYPE ? ALBUMS_PER_ROW : TITLES_PER_ROW);
            }
        });
        return layoutManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two types produced by init reach here; any other value would return null.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TITLE_TYPE:
                viewHolder = new ViewHolderTitle(LayoutInflater.from(context).inflate(resourceTitle, parent, false));
                break;
            case ALBUM_TYPE:
                viewHolder = new ViewHolderAlbum(LayoutInflater.from(context).inflate(resourceAlbum, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TITLE_TYPE:
                Artist artist = typesArray.get(position).getAsArtist();
                ViewHolderTitle holderTitle = (ViewHolderTitle) holder;
                holderTitle.artistName.setText(artist.getName());
                break;
            case ALBUM_TYPE:
                final Album album = typesArray.get(position).getAsAlbum();
                final ViewHolderAlbum holderAlbum = (ViewHolderAlbum) holder;
                holderAlbum.albumName.setText(album.getName());
                holderAlbum.album = album;
                holderAlbum.albumCover.setImageDrawable(null);
                // The selection mark matches by name only, so same-named albums of different
                // artists are both marked; the playing marker uses equals on the album.
                int backgroundResource = (selectedAlbum != null && album.getName().equals(selectedAlbum)) ? R.color.marked_color
                        : android.R.color.transparent;
                holder.itemView.setBackgroundResource(backgroundResource);
                if (currentAlbum != null && currentAlbum.equals(album)) {
                    holderAlbum.playing.setVisibility(View.VISIBLE);
                } else {
                    holderAlbum.playing.setVisibility(View.INVISIBLE);
                }

                // Info already stored on the album is used directly. Otherwise it is fetched once
                // and stored on the album. A late answer reaches the holder only while it still
                // shows this album.
                if (album.hasInfo()) {
                    onInfoFetched(album, holderAlbum);
                } else {
                    InfoRetriever.getInstance(context).getAlbumInfo(album.getName(), album.getArtist(), new InfoRetriever.Callback() {
                        @Override
                        public void getAlbumInfo(AlbumInfo info) {
                            album.setInfo(info);
                            if (holderAlbum.album == album) onInfoFetched(album, holderAlbum);
                        }
                    });
                }

                // Both listeners are replaced on each bind, so a reused holder reports the album
                // it currently shows.
                holderAlbum.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAlbumClickListener.onAlbumClicked(album);
                    }
                });

                holderAlbum.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onAlbumClickListener.onAlbumLongClicked(album);
                        return true;
                    }
                });
                break;
        }
    }

    /**
     * Rebinds every row so the playing marker moves from the old album cell to the new one.
     */
    public void setCurrentAlbum(Album currentAlbum) {
        this.currentAlbum = currentAlbum;
        notifyDataSetChanged();
    }

    /**
     * A null album, missing info, or a null or empty medium URL all show the vinyl drawable
     * instead of a loaded cover.
     */
    private void onInfoFetched(Album album, ViewHolderAlbum holderAlbum) {
        if (album == null || album.getInfo() == null) {
            holderAlbum.albumCover.setImageResource(R.drawable.ic_vinyl);
            return;
        }
        String url = album.getInfo().getImage(Image.Size.medium).getUrl();
        if (url == null || url.isEmpty()) {
            holderAlbum.albumCover.setImageResource(R.drawable.ic_vinyl);
        } else {
            Glide.with(context).load(url).into(holderAlbum.albumCover);
        }
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter. Android's Filter runs performFiltering on a worker
        // thread and publishResults on the UI thread.
        return new AlbumsFilter();
    }

    @Override
    public int getItemCount() {
        return typesArray.size();
    }

    @Override
    public int getItemViewType(int position) {
        return typesArray.get(position).type;
    }

    /**
     * Pairs a view type with its object; getAsAlbum and getAsArtist are plain casts, valid only
     * for the matching type.
     */
    class Type {
        private int type;
        private BaseObject object;

        public Type(int type, BaseObject object) {
            this.type = type;
            this.object = object;
        }

        public Album getAsAlbum() {
            return (Album) object;
        }

        public Artist getAsArtist() {
            return (Artist) object;
        }
    }

    private class AlbumsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            CustomFilterResults results = null;
            List<Artist> artists;
            Map<Artist, List<Album>> data;
            // A null or empty query restores the full lists kept from the constructor.
            if (constraint == null || constraint.toString().isEmpty()) {
                results = new CustomFilterResults(PlayerAdapter.this.allArtists, PlayerAdapter.this.allData);
            } else {
                // Matching is a case-insensitive substring test using the default locale.
                String query = constraint.toString().toLowerCase(Locale.getDefault());
                artists = new ArrayList<>();
                data = new HashMap<>();

                for (Artist currentArtist : PlayerAdapter.this.allArtists) {
                    List<Album> currentAlbums = PlayerAdapter.this.allData.get(currentArtist);
                    // An artist whose name matches keeps all its albums; otherwise only matching
                    // albums are kept, and the artist is dropped when none match. Example: query
                    // "blue" keeps every album of "Blue Man", keeps only "Blue Train" of an artist
                    // with "Blue Train" and "Red", and drops artists with no hit.
                    if (currentArtist.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                        artists.add(currentArtist);
                        data.put(currentArtist, currentAlbums);
                    } else {
                        List<Album> filteredAlbums = new ArrayList<>();
                        for (Album currentAlbum : currentAlbums) {
                            if (currentAlbum.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                                filteredAlbums.add(currentAlbum);
                            }
                        }
                        if (!filteredAlbums.isEmpty()) {
                            if (!artists.contains(currentArtist)) {
                                artists.add(currentArtist);
                            }
                            data.put(currentArtist, filteredAlbums);
                        }
                    }
                }
                // Result artists keep the order of allArtists, so the rebuilt grid keeps the
                // original order.
                results = new CustomFilterResults(artists, data);
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            CustomFilterResults r = (CustomFilterResults) results;
            // Only typesArray is rebuilt; allArtists and allData stay intact for the next query.
            init(r.artists, r.data);
            notifyDataSetChanged();
        }

        /**
         * Carries the two collections in its own fields instead of the inherited values and count,
         * so publishResults casts back to read them.
         */
        private class CustomFilterResults extends FilterResults {
            List<Artist> artists;
            Map<Artist, List<Album>> data;

            CustomFilterResults(List<Artist> artists, Map<Artist, List<Album>> data) {
                this.artists = artists;
                this.data = data;
            }
        }
    }

    class ViewHolderTitle extends RecyclerView.ViewHolder {
        TextView artistName;

        public ViewHolderTitle(View itemView) {
            super(itemView);
            artistName = (TextView) itemView.findViewById(R.id.textViewItemArtistName);
        }
    }

    class ViewHolderAlbum extends RecyclerView.ViewHolder {
        ImageView albumCover;
        TextView albumName;
        ImageView playing;
        Album album;

        public ViewHolderAlbum(View itemView) {
            super(itemView);
            albumCover = (ImageView) itemView.findViewById(R.id.imageViewItemAlbumCover);
            albumName = (TextView) itemView.findViewById(R.id.textViewItemAlbumName);
            playing = (ImageView) itemView.findViewById(R.id.imageViewItemAlbumPlaying);
        }
    }

    public interface OnAlbumClickListener {
        public void onAlbumClicked(Album album);

        public void onAlbumLongClicked(Album album);
    }
}
