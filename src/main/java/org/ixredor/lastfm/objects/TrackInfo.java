/*
 * One track read from a track element: the rank attribute as its track number, the duration child
 * as an integer, and its name.
 */
package org.ixredor.lastfm.objects;

import org.jdom2.DataConversionException;
import org.jdom2.Element;

public class TrackInfo extends BaseObject {

    private String name;
    private int duration;
    private int trackNumber;

    public TrackInfo() {
    }

    public TrackInfo(Element trackElem) {
        // If rank fails to convert, duration is skipped and both stay 0. A missing or non-numeric
        // duration leaves only duration at 0. The name is read in every case.
        try {
            trackNumber = trackElem.getAttribute("rank").getIntValue();
            duration = Integer.parseInt(trackElem.getChildText("duration"));
        } catch (DataConversionException | NumberFormatException e) {
            e.printStackTrace();
        }

        name = trackElem.getChildText("name");
    }

    public String getName() {
        return name;
    }

    public int getDuration() {
        return duration;
    }

    public int getTrackNumber() {
        return trackNumber;
    }
}
