/*
 * Common Serializable base shared by AlbumInfo, Image and TrackInfo.
 */
package org.ixredor.lastfm.objects;

import java.io.Serializable;

public class BaseObject implements Serializable {
}
