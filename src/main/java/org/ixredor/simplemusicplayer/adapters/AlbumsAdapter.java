/*
 * Shows artists as group rows and their albums as child rows of an expandable list, on top of the
 * generic expandable base, which inflates or reuses each row and then calls setGroupViews or
 * setChildViews. A child bind first clears what the row showed before. It then uses album info
 * already held or requests it from InfoRetriever. onInfoFetched loads the medium cover with Glide
 * or falls back to the vinyl drawable, and it shows the info icon only when the info carries a
 * wiki. Taps on that icon go to the OnAlbumActionClickListener given to the constructor.
 */
package org.ixredor.simplemusicplayer.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

import org.ixredor.lastfm.InfoRetriever;
import org.ixredor.lastfm.objects.AlbumInfo;
import org.ixredor.lastfm.objects.Image;
import org.ixredor.simplemusicplayer.R;
import org.ixredor.simplemusicplayer.objects.Album;
import org.ixredor.simplemusicplayer.objects.Artist;

public class AlbumsAdapter extends BaseGenericExpandableAdapter<Album, Artist, AlbumsAdapter.ViewChildHolder, AlbumsAdapter.ViewGroupHolder> {

    private OnAlbumActionClickListener onAlbumActionClickListener;

    public AlbumsAdapter(Context context, int groupResId, int childResId, List<Artist> headers, Map<Artist, List<Album>> data, OnAlbumActionClickListener onAlbumActionClickListener) {
        super(context, groupResId, childResId, headers, data);
        this.onAlbumActionClickListener = onAlbumActionClickListener;
    }

    @Override
    protected Class<ViewGroupHolder> getGroupClass() {
        return AlbumsAdapter.ViewGroupHolder.class;
    }

    @Override
    protected Class<ViewChildHolder> getChildClass() {
        return AlbumsAdapter.ViewChildHolder.class;
    }

    @Override
    protected void setGroupViews(Artist artist, ViewGroupHolder holder, boolean isExpanded) {
        holder.artistName.setText(artist.getName());
    }

    @Override
    protected void setChildViews(Artist artist, final Album album, final ViewChildHolder holder) {
        // Rows are reused, so the info icon and cover left from the previous album are cleared
        // first; otherwise a reused row could show another album's cover until the new one
        // arrives.
        holder.info.setVisibility(View.INVISIBLE);
        holder.cover.setImageDrawable(null);
        holder.albumName.setText(album.getName());
        // The callback below compares this field by identity, so an answer for an album the row no
        // longer shows is stored on the album but not drawn.
        holder.album = album;
        // Info already stored on the album is used directly. Otherwise it is fetched and stored on
        // the album, so later binds skip the request. A late answer reaches the row only while it
        // still shows this album.
        if (album.hasInfo()) {
            onInfoFetched(album, holder);
        } else {
            InfoRetriever.getInstance(getContext()).getAlbumInfo(album.getName(), album.getArtist(), new InfoRetriever.Callback() {
                @Override
                public void getAlbumInfo(AlbumInfo info) {
                    album.setInfo(info);
                    if (holder.album == album) AlbumsAdapter.this.onInfoFetched(album, holder);
                }
            });
        }
    }

    /**
     * A null album or missing info gives the vinyl drawable with the icon hidden; a null or empty
     * cover URL also gives the vinyl drawable, but the icon still depends on the wiki.
     */
    private void onInfoFetched(final Album album, ViewChildHolder holder) {
        if (album == null || album.getInfo() == null) {
            holder.cover.setImageResource(R.drawable.ic_vinyl);
            holder.info.setVisibility(View.INVISIBLE);
            return;
        }
        String url = album.getInfo().getImage(Image.Size.medium).getUrl();
        if (url == null || url.isEmpty()) {
            holder.cover.setImageResource(R.drawable.ic_vinyl);
        } else {
            Glide.with(getContext()).load(url).into(holder.cover);
        }

        if (album.getInfo().getWiki() == null) {
            holder.info.setVisibility(View.INVISIBLE);
        } else {
            holder.info.setVisibility(View.VISIBLE);
            holder.info.setImageResource(R.drawable.ic_action_info_outline);
            // A new listener replaces any from an earlier bind of this row, so a tap reports the
            // album bound here rather than one shown before.
            holder.info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAlbumActionClickListener.onAlbumInfoClick(album);
                }
            });
        }
    }

    /**
     * The base adapter creates holders with newInstance, so this no-argument constructor is what
     * it calls.
     */
    static class ViewGroupHolder implements BaseViewGroupHolder {
        TextView artistName;

        public ViewGroupHolder() {
        }

        @Override
        public void initViews(View root) {
            artistName = (TextView) root.findViewById(R.id.textViewItemArtistName);
        }
    }

    static class ViewChildHolder implements BaseViewChildHolder {
        TextView albumName;
        ImageView cover;
        ImageView info;
        /**
         * Not filled by initViews; setChildViews sets it on each bind for the identity check in
         * the info callback.
         */
        Album album;

        public ViewChildHolder() {
        }

        @Override
        public void initViews(View root) {
            albumName = (TextView) root.findViewById(R.id.textViewItemAlbumName);
            cover = (ImageView) root.findViewById(R.id.imageViewItemAlbumCover);
            info = (ImageView) root.findViewById(R.id.imageViewItemAlbumInfo);
        }
    }

    public interface OnAlbumActionClickListener {
        public void onAlbumInfoClick(Album album);
    }
}
