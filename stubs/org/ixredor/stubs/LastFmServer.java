package org.ixredor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

/**
 * Stand-in for the Last.fm web service, which can't be reached here: a loopback HTTP server that
 * answers album.getInfo from a catalogue of album entries (catalogue.xml), replies
 * lfm status="failed" for an unknown album, and serves the catalogue's cover images (covers/).
 * The app reaches it as its HTTP proxy, so its URLs stay as they are.
 */
public class LastFmServer {

    private final HttpServer server;
    private final Element catalogue;
    private final File covers;

    /**
     * Starts the server on a free loopback port and points the JVM's HTTP proxy settings at it.
     */
    public static LastFmServer start(File folder) throws IOException, JDOMException {
        LastFmServer lastFm = new LastFmServer(folder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(lastFm.server.getAddress().getPort()));
        return lastFm;
    }

    private LastFmServer(File folder) throws IOException, JDOMException {
        catalogue = new SAXBuilder().build(new File(folder, "catalogue.xml")).getRootElement();
        covers = new File(folder, "covers");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/covers/")) {
            File cover = new File(covers, new File(path).getName());
            if (cover.isFile()) {
                // Not image/png: on the JVM URL.getContent() would turn that into an AWT image.
                reply(exchange, 200, "application/octet-stream", Files.readAllBytes(cover.toPath()));
            } else {
                reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }

        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }

        Element lfm = new Element("lfm");
        Element album = "album.getInfo".equals(params.get("method"))
                ? find(params.get("album"), params.get("artist")) : null;
        if (album != null) {
            lfm.setAttribute("status", "ok").addContent(album.clone());
        } else {
            lfm.setAttribute("status", "failed");
            lfm.addContent("album.getInfo".equals(params.get("method"))
                    ? new Element("error").setAttribute("code", "6").setText("Album not found")
                    : new Element("error").setAttribute("code", "3").setText("Invalid Method"));
        }
        reply(exchange, 200, "text/xml; charset=utf-8", new XMLOutputter().outputString(new Document(lfm)).getBytes(StandardCharsets.UTF_8));
    }

    private Element find(String name, String artist) {
        for (Element album : catalogue.getChildren("album")) {
            if (album.getChildText("name").equalsIgnoreCase(name) && album.getChildText("artist").equalsIgnoreCase(artist)) {
                return album;
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
