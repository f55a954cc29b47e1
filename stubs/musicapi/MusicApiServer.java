/*
 * Stand-in for the music API server that the app's tasks call at AppConfig.baseUrl: the real
 * service can't be had here. Over the JSON catalog beside this file it serves pages of albums
 * (by search text and production id), productions (by search text) and songs (type ALBUM by album
 * id, SORT by a numeric field, most first, SEARCH_MUSIC by title or singer), filtered and paged
 * for real (a page past the end is empty); the audio files the songs' urls name, a short tone made
 * here; and it keeps the suggestions posted to /suggestions, which a GET there reads back.
 * It listens on 127.0.0.1 only.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=musicapi.MusicApiServer -Dexec.args="8080"
 * (arguments: port, catalog file, page size).
 */
package musicapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public final class MusicApiServer {

    public static final String CATALOG = "stubs/musicapi/catalog.json";

    private interface Route {
        byte[] answer(HttpExchange exchange, Map<String, String> query) throws IOException;
    }

    private final JsonObject catalog;
    private final int pageSize;
    private final HttpServer server;
    private final List<JsonObject> suggestions = new CopyOnWriteArrayList<>();

    public MusicApiServer(int port, Path catalogFile, int pageSize) throws IOException {
        this.catalog = JsonParser.parseString(new String(Files.readAllBytes(catalogFile), StandardCharsets.UTF_8)).getAsJsonObject();
        this.pageSize = pageSize;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("/albums", (exchange, query) -> page(list("albums", matches(query.get("search"), "title")
                .and(equal("production_id", query.get("production")))), query));
        route("/productions", (exchange, query) -> page(list("productions", matches(query.get("search"), "title")), query));
        route("/songs", this::songs);
        route("/files/", this::file);
        route("/suggestions", this::suggestions);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        MusicApiServer server = new MusicApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : CATALOG), args.length > 2 ? Integer.parseInt(args[2]) : 10);
        System.out.println("music API stand-in at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<JsonObject> suggestions() {
        return suggestions;
    }

    public void stop() {
        server.stop(0);
    }

    private void route(String path, Route route) {
        server.createContext(path, exchange -> {
            int status = 200;
            byte[] body;
            try {
                body = route.answer(exchange, query(exchange.getRequestURI().getRawQuery()));
                if (body == null) {
                    status = 404;
                    body = "not found".getBytes(StandardCharsets.UTF_8);
                }
            } catch (RuntimeException e) {
                status = 400;
                body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private List<JsonObject> list(String name, Predicate<JsonObject> filter) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement item : catalog.getAsJsonArray(name)) {
            if (filter.test(item.getAsJsonObject())) {
                items.add(item.getAsJsonObject().deepCopy());
            }
        }
        return items;
    }

    /** Items whose field holds the text, in any case; an empty or missing text matches all. */
    private static Predicate<JsonObject> matches(String text, String field) {
        String lower = text == null ? "" : text.toLowerCase(Locale.ROOT);
        return item -> item.has(field) && item.get(field).getAsString().toLowerCase(Locale.ROOT).contains(lower);
    }

    /** Items whose field equals the value; an empty or missing value matches all. */
    private static Predicate<JsonObject> equal(String field, String value) {
        return item -> value == null || value.isEmpty() || value.equals(item.get(field).getAsString());
    }

    private byte[] page(List<JsonObject> items, Map<String, String> query) {
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        if (page < 1) {
            throw new IllegalArgumentException("page " + page);
        }
        JsonArray answer = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(items.size(), page * pageSize); i++) {
            answer.add(items.get(i));
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] songs(HttpExchange exchange, Map<String, String> query) {
        String type = query.getOrDefault("type", "");
        String text = query.getOrDefault("query", "");
        List<JsonObject> songs;
        switch (type) {
            case "ALBUM":
                songs = list("songs", equal("album_id", text));
                break;
            case "SORT":
                songs = list("songs", song -> true);
                if (!songs.isEmpty() && !songs.get(0).has(text)) {
                    throw new IllegalArgumentException("no song field " + text);
                }
                songs.sort(Comparator.comparingLong((JsonObject song) -> song.get(text).getAsLong()).reversed());
                break;
            case "SEARCH_MUSIC":
                songs = list("songs", matches(text, "title").or(matches(text, "singer")));
                break;
            default:
                throw new IllegalArgumentException("unknown type " + type);
        }
        for (JsonObject song : songs) {
            song.addProperty("url", url() + "/" + song.get("url").getAsString());
        }
        return page(songs, query);
    }

    /**
     * The audio file a song's url names: one second of an 8 kHz, 8-bit mono WAV tone, its pitch
     * taken from the name.
     */
    private byte[] file(HttpExchange exchange, Map<String, String> query) {
        String name = exchange.getRequestURI().getPath().substring(1);
        if (list("songs", song -> name.equals(song.get("url").getAsString())).isEmpty()) {
            return null;
        }
        int rate = 8000;
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeInt(wav, 36 + rate, 4);
        wav.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeInt(wav, 16, 4);
        writeInt(wav, 1, 2);
        writeInt(wav, 1, 2);
        writeInt(wav, rate, 4);
        writeInt(wav, rate, 4);
        writeInt(wav, 1, 2);
        writeInt(wav, 8, 2);
        wav.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeInt(wav, rate, 4);
        double pitch = 220 + Math.floorMod(name.hashCode(), 440);
        for (int i = 0; i < rate; i++) {
            wav.write(128 + (int) (100 * Math.sin(2 * Math.PI * pitch * i / rate)));
        }
        return wav.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >>> (8 * i));
        }
    }

    private byte[] suggestions(HttpExchange exchange, Map<String, String> query) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            try (InputStream in = exchange.getRequestBody()) {
                suggestions.add(JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
            }
            return "{}".getBytes(StandardCharsets.UTF_8);
        }
        JsonArray all = new JsonArray();
        suggestions.forEach(all::add);
        return all.toString().getBytes(StandardCharsets.UTF_8);
    }
}
