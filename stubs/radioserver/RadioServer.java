/*
 * Stands in for the radio station's web server and audio stream. The answers are computed from the
 * station data file (station.json), the clock and the favourites, users and push tokens that
 * earlier calls stored.
 */
package radioserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The server. Port: system property radioserver.port (default 18089, the app's SITE_URL); data
 * file: radioserver.data (default stubs/radioserver/station.json, relative to the working dir).
 * Images and audio are read from images/ and audio/ beside the data file. Strings of the data file
 * that start with "/" are paths on this server and are answered as absolute URLs.
 */
public class RadioServer implements HttpHandler {
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";
    /** How long each audio file plays. */
    private static final long FILE_MILLIS = 2000;
    private static RadioServer running;
    private static volatile Long fixedTime;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final String site;
    private final File dataFile;
    private final File base;
    private Station station;
    private long stationModified;
    private String stationStamp;

    private final List<Favorite> favorites = new ArrayList<>();
    private final Map<String, String> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Integer> impressions = new HashMap<>();
    private int favoritesVersion = 1;
    private int nextFavoriteId = 1;

    /** Starts the server, or returns the one already running in this class loader. */
    public static synchronized RadioServer start() {
        if (running == null) {
            try {
                running = new RadioServer(Integer.getInteger("radioserver.port", 18089),
                        new File(System.getProperty("radioserver.data", "stubs/radioserver/station.json")));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("Radio server stand-in at " + start().site);
        Thread.currentThread().join();
    }

    /** Fixes the server's clock at epochMillis (for tests); null returns to the wall clock. */
    public static void setClock(Long epochMillis) {
        fixedTime = epochMillis;
    }

    private static long now() {
        Long t = fixedTime;
        // Not System.currentTimeMillis(): Robolectric can rewrite that call to its paused clock.
        return t != null ? t : new Date().getTime();
    }

    private RadioServer(int port, File dataFile) throws IOException {
        this.site = "http://localhost:" + port;
        this.dataFile = dataFile;
        this.base = dataFile.getAbsoluteFile().getParentFile();
        station();
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this);
        // A stream holds its connection open: the other requests are answered beside it.
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "RadioServer");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public void stop() {
        synchronized (RadioServer.class) {
            http.stop(0);
            running = null;
        }
    }

    /** Forgets favourites, users, push tokens and impressions; the favourites version moves on. */
    public synchronized void reset() {
        favorites.clear();
        users.clear();
        tokens.clear();
        impressions.clear();
        favoritesVersion++;
    }

    /** Registered push tokens: token -> user id ("" when sent without a user). */
    public synchronized Map<String, String> tokens() {
        return Collections.unmodifiableMap(new HashMap<>(tokens));
    }

    /** How often /impression/NAME was requested. */
    public synchronized int impressions(String name) {
        Integer n = impressions.get(name);
        return n == null ? 0 : n;
    }

    public String getSite() {
        return site;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Answer a;
        try {
            a = answer(exchange.getRequestURI());
        } catch (Exception e) {
            a = new Answer(400, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", a.type);
        if (a.channel >= 0) {
            exchange.sendResponseHeaders(200, 0);
            stream(exchange.getResponseBody(), a.channel);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(a.code, a.body.length == 0 ? -1 : a.body.length);
        exchange.getResponseBody().write(a.body);
        exchange.close();
    }

    private synchronized Answer answer(URI uri) throws IOException {
        Station st = station();
        String path = uri.getPath();
        Map<String, String> q = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String kv : uri.getRawQuery().split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        if (path.startsWith("/api/")) {
            Object o = api(st, path.substring(5), q);
            return o == null ? new Answer(404, "text/plain", new byte[0])
                    : new Answer(200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
        String[] parts = path.split("/");
        if (path.startsWith("/stream/") && parts.length == 4) {
            int channel = Integer.parseInt(parts[2]);
            int stream = Integer.parseInt(parts[3].replace(".ogg", ""));
            st.channels.get(channel).streams.get(stream); // throws for an unknown channel or stream
            Answer a = new Answer(200, "audio/ogg", new byte[0]);
            a.channel = channel;
            return a;
        }
        if (path.startsWith("/images/")) {
            return file("images/" + new File(path).getName(), "image/png");
        }
        if (path.startsWith("/impression/")) {
            String name = path.substring(12);
            impressions.put(name, impressions(name) + 1);
            return file("images/pixel.png", "image/png");
        }
        if (path.equals("/tv/live.m3u8")) {
            long seq = now() / 1000 / st.tv.segmentSeconds;
            StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:"
                    + st.tv.segmentSeconds + "\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
            for (int i = 0; i < st.tv.segments; i++) {
                b.append("#EXTINF:").append(st.tv.segmentSeconds).append(".0,\n")
                        .append(site).append("/tv/").append(seq + i).append(".ts\n");
            }
            return new Answer(200, "application/vnd.apple.mpegurl", b.toString().getBytes(StandardCharsets.UTF_8));
        }
        String title = path.equals("/share") ? arg(q, "song") : st.name;
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title>"
                + "<meta property=\"og:title\" content=\"" + escape(title) + "\">"
                + "<meta property=\"og:image\" content=\"" + site + "/images/share.png\"></head>"
                + "<body><h1>" + escape(title) + "</h1><p>" + escape(st.name + " " + path) + "</p></body></html>";
        return new Answer(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sends the channel's song on air by the server's clock without end, each time as a whole Ogg
     * Vorbis file (a chained stream), one file per FILE_MILLIS of the wall clock, until the player
     * hangs up.
     */
    private void stream(OutputStream out, int channel) {
        try {
            for (long next = new Date().getTime(); ; next += FILE_MILLIS) {
                out.write(songFile(channel));
                out.flush();
                Thread.sleep(Math.max(0, next + FILE_MILLIS - new Date().getTime()));
            }
        } catch (IOException | InterruptedException e) {
            // The player hung up, or the server stopped.
        }
    }

    private synchronized byte[] songFile(int channel) throws IOException {
        Station st = station();
        return Files.readAllBytes(new File(base, "audio/" + st.songs.get(songIndex(st, channel)).id + ".ogg").toPath());
    }

    private Object api(Station st, String name, Map<String, String> q) {
        Show onAir = st.shows.get(0);
        String hhmm = new SimpleDateFormat("HH:mm").format(new Date(now()));
        for (Show show : st.shows) {
            if (show.start.compareTo(hhmm) <= 0) {
                onAir = show;
            }
        }
        String device = "d:" + arg(q, "udid");
        String user = "u:" + user(q);
        Song song = findSong(st, q);
        switch (name) {
            case "last_updates":
                return map("favoritesVersion", String.valueOf(favoritesVersion), "channelsIconUrl", st.channelsIcon,
                        "channelsLastUpdate", stationStamp);
            case "streams":
                return streams(st);
            case "branding":
                return st.branding;
            case "banner":
                return st.banner;
            case "on_air":
                return map("time_start", onAir.start, "show", onAir.show);
            case "schedule":
                List<Object> shows = new ArrayList<>();
                for (Show show : st.shows) {
                    shows.add(map("time_start", show.start, "show", show.show, "on_air", show == onAir));
                }
                return shows;
            case "contacts":
                return st.contacts;
            case "about":
                return map("body", st.about);
            case "annual_awards":
                return st.awards;
            case "metadata":
                int channel = Integer.parseInt(arg(q, "channel"));
                String number = q.containsKey("songsNumber") ? arg(q, "songsNumber") : "" + st.channels.get(channel).songsNumber;
                int i = songIndex(st, channel);
                int n = st.songs.size();
                Song current = st.songs.get(i);
                if ("1".equals(number)) {
                    return map("current_artist", current.artist, "current_song", current.title, "id", "" + current.id,
                            "image", current.image, "link", current.link);
                }
                return map("prev_song", songJson(st.songs.get((i + n - 1) % n)), "current_song", songJson(current),
                        "next_song", songJson(st.songs.get((i + 1) % n)));
            case "favorites":
                String action = arg(q, "action");
                if (action.equals("list")) {
                    return entries(device, 0, false);
                } else if (action.equals("remove")) {
                    return map("success", remove(device, arg(q, "songid"), "") ? 1 : 0);
                } else if (action.startsWith("add")) {
                    return song == null ? map("status", "Song not found.")
                            : map("status", "Item saved.", "favorite", favoriteJson(like(device, song)));
                }
                return null;
            case "user/login":
                for (Favorite f : new ArrayList<>(favorites)) {
                    if (!f.deleted && f.owner.equals(device)) {
                        like(user, f.song);
                    }
                }
                return map("id", user.substring(2), "songs", entries(user, 0, false), "lastLikeDate", lastLikeDate(user));
            case "user/like":
                if (song == null) {
                    return map("status", "Song not found.");
                }
                Favorite liked = like(user, song);
                return map("status", "Item saved.", "favorite", favoriteJson(liked), "songs", entries(user, 0, true),
                        "lastLikeDate", lastLikeDate(user));
            case "user/dislike":
                boolean removed = remove(user, arg(q, "favoriteId"), arg(q, "songId"));
                return map("success", removed ? 1 : 0, "songs", entries(user, 0, true), "lastLikeDate", lastLikeDate(user));
            case "user/songs":
                long since = 0;
                try {
                    since = new SimpleDateFormat(DATE).parse(arg(q, "lastLikeDate")).getTime();
                } catch (ParseException ignored) {
                }
                return map("success", 1, "songs", entries(user, since, true), "lastLikeDate", lastLikeDate(user));
            case "push/save":
                if (arg(q, "token").isEmpty()) {
                    return map("success", 0);
                }
                tokens.put(arg(q, "token"), user.substring(2));
                return map("success", 1);
            case "push/remove":
                return map("success", tokens.remove(arg(q, "token")) != null ? 1 : 0);
            default:
                return null;
        }
    }

    private Object streams(Station st) {
        List<Object> channels = new ArrayList<>();
        for (int c = 0; c < st.channels.size(); c++) {
            Channel ch = st.channels.get(c);
            List<Object> streams = new ArrayList<>();
            for (int s = 0; s < ch.streams.size(); s++) {
                Stream stream = ch.streams.get(s);
                streams.add(map("title", stream.title, "url", site + "/stream/" + c + "/" + s + ".ogg",
                        "format", stream.format, "getMetaAuto", stream.getMetaAuto));
            }
            channels.add(map("title", ch.title, "logo", ch.logo, "stream", streams.get(0),
                    "additional_streams", streams.subList(1, streams.size()), "metaSongsNumber", ch.songsNumber,
                    "metaUrl", site + "/api/metadata?channel=" + c, "color_2", ch.color));
        }
        return map("name", st.name, "main_channel", channels.get(0),
                "additional_channels", channels.subList(1, channels.size()));
    }

    /** The playlist position on air now: each song lasts songSeconds, channel N starts N songs on. */
    private static int songIndex(Station st, int channel) {
        return (int) ((now() / 1000 / st.songSeconds + channel) % st.songs.size());
    }

    /** The song named by songId, or by artist and song (case-insensitive); null if none. */
    private static Song findSong(Station st, Map<String, String> q) {
        for (Song s : st.songs) {
            if (arg(q, "songId").equals("" + s.id) || (s.artist.equalsIgnoreCase(arg(q, "artist").trim())
                    && s.title.equalsIgnoreCase(arg(q, "song").trim()))) {
                return s;
            }
        }
        return null;
    }

    /** The user id of fbId (made on first sight), else the userId argument. */
    private String user(Map<String, String> q) {
        String fbId = arg(q, "fbId");
        if (fbId.isEmpty()) {
            return arg(q, "userId");
        }
        if (!users.containsKey(fbId)) {
            users.put(fbId, String.valueOf(users.size() + 1));
        }
        return users.get(fbId);
    }

    private Favorite like(String owner, Song song) {
        for (Favorite f : favorites) {
            if (!f.deleted && f.owner.equals(owner) && f.song.id == song.id) {
                return f;
            }
        }
        Favorite f = new Favorite();
        f.id = nextFavoriteId++;
        f.owner = owner;
        f.song = song;
        f.updated = now();
        favorites.add(f);
        favoritesVersion++;
        return f;
    }

    /**
     * Marks the owner's favourite with that favourite id (else the one of that song id) removed,
     * keeping it as a tombstone.
     */
    private boolean remove(String owner, String favoriteId, String songId) {
        Favorite found = null;
        for (Favorite f : favorites) {
            if (!f.deleted && f.owner.equals(owner)) {
                if (favoriteId.equals("" + f.id)) {
                    found = f;
                    break;
                } else if (found == null && ("" + f.song.id).equals(songId)) {
                    found = f;
                }
            }
        }
        if (found == null) {
            return false;
        }
        found.deleted = true;
        found.updated = now();
        favoritesVersion++;
        return true;
    }

    private List<Object> entries(String owner, long since, boolean withDeleted) {
        List<Object> list = new ArrayList<>();
        for (Favorite f : favorites) {
            if (f.owner.equals(owner) && f.updated >= since && (withDeleted || !f.deleted)) {
                list.add(favoriteJson(f));
            }
        }
        return list;
    }

    /** The newest change of the owner's favourites, or now when there is none. */
    private String lastLikeDate(String owner) {
        long last = 0;
        for (Favorite f : favorites) {
            if (f.owner.equals(owner)) {
                last = Math.max(last, f.updated);
            }
        }
        return new SimpleDateFormat(DATE).format(new Date(last == 0 ? now() : last));
    }

    private static Map<String, Object> favoriteJson(Favorite f) {
        Map<String, Object> m = map("id", f.id, "song_id", f.song.id, "artist", f.song.artist, "song", f.song.title,
                "image", f.song.image, "last_updated", new SimpleDateFormat(DATE).format(new Date(f.updated)));
        if (f.deleted) {
            m.put("isDeleted", true);
        }
        return m;
    }

    private static Map<String, Object> songJson(Song s) {
        return map("artist", s.artist, "title", s.title, "id", "" + s.id, "image", s.image, "link", s.link);
    }

    /** The station, read again when the data file changed. */
    private synchronized Station station() throws IOException {
        if (dataFile.lastModified() != stationModified) {
            byte[] bytes = Files.readAllBytes(dataFile.toPath());
            station = gson.fromJson(absolute(JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8))), Station.class);
            stationStamp = Integer.toHexString(Arrays.hashCode(bytes));
            stationModified = dataFile.lastModified();
        }
        return station;
    }

    private JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(absolute(entry.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, absolute(array.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) {
            return new JsonPrimitive(site + e.getAsString());
        }
        return e;
    }

    private Answer file(String name, String type) throws IOException {
        File f = new File(base, name);
        return f.isFile() ? new Answer(200, type, Files.readAllBytes(f.toPath())) : new Answer(404, "text/plain", new byte[0]);
    }

    private static String arg(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static class Answer {
        final int code;
        final String type;
        final byte[] body;
        /** The channel whose stream this answer is, or -1. */
        int channel = -1;

        Answer(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static class Favorite {
        int id;
        String owner;
        Song song;
        long updated;
        boolean deleted;
    }

    /** The data file's shape. */
    private static class Station {
        String name;
        int songSeconds;
        String channelsIcon;
        List<Channel> channels;
        List<Show> shows;
        List<Song> songs;
        JsonObject contacts;
        String about;
        JsonArray banner;
        JsonArray branding;
        JsonObject awards;
        Tv tv;
    }

    private static class Channel {
        String title;
        String logo;
        String color;
        int songsNumber;
        List<Stream> streams;
    }

    private static class Stream {
        String title;
        String format;
        int getMetaAuto;
    }

    private static class Show {
        String start;
        String show;
    }

    private static class Song {
        int id;
        String artist;
        String title;
        String image;
        String link;
    }

    private static class Tv {
        int segmentSeconds;
        int segments;
    }
}
