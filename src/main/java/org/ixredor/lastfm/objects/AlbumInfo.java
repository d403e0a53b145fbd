/*
 * Holds the album details read from one album XML element: name, artist, a list of images, a list
 * of tracks and a wiki summary. The element constructor fills every field at once, and the empty
 * constructor leaves them all null.
 */
package org.ixredor.lastfm.objects;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class AlbumInfo extends BaseObject {

    private String name;
    private String artist;
    private List<Image> images;
    private List<TrackInfo> tracks;
    private String wiki;


    public AlbumInfo() {
    }

    public AlbumInfo(Element albumElem) {
        // getChildText returns null when the child is missing, so name and artist can be null.
        name = albumElem.getChildText("name");
        artist = albumElem.getChildText("artist");

        images = new ArrayList<>();

        List<Element> imagesElements = albumElem.getChildren("image");
        for (Element element : imagesElements) {
            images.add(new Image(element));
        }

        tracks = new ArrayList<>();

        // Every child of tracks is read as a track, whatever its tag name. tracks is optional;
        // without it the list stays empty.
        if (albumElem.getChild("tracks") != null) {
            List<Element> tracksElements = albumElem.getChild("tracks").getChildren();
            for (Element element : tracksElements) {
                tracks.add(new TrackInfo(element));
            }
        }

        // wiki stays null when there is no wiki element or it has no summary child.
        if (albumElem.getChild("wiki") != null) {
            wiki = albumElem.getChild("wiki").getChildText("summary");
        }
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * Returns the first image whose size matches. If none matches it falls back to the first
     * image, for example asking for mega when the images are small and large gives small. It
     * returns null when there are no images or the list was never built.
     */
    public Image getImage(Image.Size size) {
        if (images != null && !images.isEmpty()) {
            for (Image image : images) {
                if (image.getSize() == size) {
                    return image;
                }
            }

            return images.get(0);
        }

        return null;
    }

    public List<TrackInfo> getTracks() {
        return tracks;
    }

    public String getWiki() {
        return wiki;
    }
}
