/*
 * Fetches album details from the Last.fm web service and returns them to a caller as an AlbumInfo.
 * One shared instance keeps the Context, used to read the API key, and a pool of three threads.
 * getAlbumInfo builds an album.getInfo GET request, runs a RestRequest for it on that pool, and
 * the listener parses the XML reply with JDOM before handing the album element to AlbumInfo. A
 * missing response, unparsable XML and a reply without an album element all reach the callback as
 * null.
 */
package org.ixredor.lastfm;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.ixredor.lastfm.objects.AlbumInfo;
import org.ixredor.lastfm.server.RequestPackage;
import org.ixredor.lastfm.server.RestRequest;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class InfoRetriever {

    /**
     * Created by the first getInstance call and then reused; later calls ignore the context they
     * pass.
     */
    private static InfoRetriever instance = null;

    private Executor executor;
    /**
     * Always the context from the first getInstance call; it is only used to read the API key
     * string resource.
     */
    private Context context;

    public interface Callback {

        void getAlbumInfo(AlbumInfo albumInfo);
    }

    public static InfoRetriever getInstance(Context context) {
        if (instance == null) {
            instance = new InfoRetriever(context);
        }

        return instance;
    }

    private InfoRetriever(Context context) {
        this.context = context;
        // At most three requests do their background work at the same time; further requests wait
        // in the pool's queue.
        this.executor = Executors.newFixedThreadPool(3);
    }

    public void getAlbumInfo(String album, String artist, final Callback callback) {
        String url = "http://ws.audioscrobbler.com/2.0/";

        RequestPackage requestPackage = new RequestPackage(url, "GET");
        // The API key comes from a string resource, and album and artist are sent exactly as the
        // caller gives them.
        requestPackage.setParam("api_key", context.getString(R.string.last_fm_api_key))
                .setParam("album", album).setParam("artist", artist)
                .setParam("method", "album.getInfo");

        RestRequest restRequest = new RestRequest(new RestRequest.Listener() {
            @Override
            public void getResult(String result) {

                // A null result is passed on as a null AlbumInfo without any parsing.
                if (result == null) {
                    callback.getAlbumInfo(null);
                } else {
                    SAXBuilder saxBuilder = new SAXBuilder();
                    // Never resolve external entities from the response
                    saxBuilder.setEntityResolver(new EntityResolver() {
                        @Override
                        public InputSource resolveEntity(String publicId, String systemId) {
                            // An empty source takes the place of any external entity or DTD, so
                            // parsing continues without loading it.
                            return new InputSource(new StringReader(""));
                        }
                    });
                    // getBytes uses the platform default charset to turn the reply back into bytes
                    // for the parser.
                    InputStream stream = new ByteArrayInputStream(result.getBytes());

                    try {
                        Document document = saxBuilder.build(stream);
                        Element rootNode = document.getRootElement();
                        // Only a direct child of the root named album is read; an error reply that
                        // has no such child gives null.
                        Element albumElem = rootNode.getChild("album");
                        callback.getAlbumInfo(albumElem != null ? new AlbumInfo(albumElem) : null);

                    } catch (JDOMException | IOException e) {
                        e.printStackTrace();
                        // Parse and I/O failures also end in a null callback, so the caller still
                        // gets an answer for the request.
                        callback.getAlbumInfo(null);
                    } finally {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Runs on the shared three-thread pool instead of the task's default executor.
        restRequest.executeOnExecutor(executor, requestPackage);
    }
}
