// Stand-in for the newer screens' backend (not reachable from here): an HTTP server on 127.0.0.1
// serving the calls api.MovieApi declares under /backend/api/. Movies and the app configuration
// come from the data file it is given ({"movies": [...], "config": {...}}), where ${host} stands for
// this server's address and the pictures named are those of the "pictures" folder beside it, served
// under /pictures/. The rest is kept in memory: a login checks the Gigya UID signature (HMAC-SHA1 over "<timestamp>_<UID>" with the
// partner secret) and issues an access token, which the watchlist and notification calls must carry
// in Authorization. A Facebook token login is checked the same way: the Facebook stand-in's token is
// "<user id>.<nonce>.<signature>", the signature being HMAC-SHA1 over "<user id>.<nonce>" with the
// Facebook app secret (base64url); any other token is refused.
package movies;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MovieServer {
    public static final String API = "/backend/api/";

    private final Path data;
    private final String partnerSecret;
    private final String facebookSecret;
    private final Map<String, String> uidByToken = new HashMap<>();
    private final Map<String, Set<String>> watchlists = new HashMap<>();
    /** Subscribed devices: device id to push player id, per user. */
    public final Map<String, Map<String, String>> subscriptions = new HashMap<>();
    private HttpServer server;
    private String host;

    public MovieServer(Path data, String partnerSecret, String facebookSecret) {
        this.data = data;
        this.partnerSecret = partnerSecret;
        this.facebookSecret = facebookSecret;
    }

    /** Starts on the port (0 for a free one) and answers the host, such as http://127.0.0.1:40123/. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(API, exchange -> {
            try {
                handle(exchange, exchange.getRequestURI().getPath().substring(API.length()));
            } catch (RuntimeException e) {
                answer(exchange, 400, "bad request: " + e);
            }
        });
        feeds.FeedServer.servePictures(server, data.resolveSibling("pictures"));
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        return host + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange, String path) throws IOException {
        JsonObject file = JsonParser.parseString(new String(Files.readAllBytes(data), StandardCharsets.UTF_8).replace("${host}", host)).getAsJsonObject();
        JsonArray movies = file.getAsJsonArray("movies");
        String[] parts = path.split("/");
        boolean post = exchange.getRequestMethod().equals("POST");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String uid = uidByToken.get(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        if (post && (path.equals("login/social") || path.equals("login/facebook"))) {
            Map<String, String> form = form(body);
            String user;
            if (path.equals("login/social")) {
                user = sign(partnerSecret, form.get("signatureTimestamp") + "_" + form.get("UID"), Base64.getEncoder())
                        .equals(form.get("UIDSignature")) ? form.get("UID") : null;
            } else {
                String token = form.getOrDefault("accessToken", "");
                int last = token.lastIndexOf('.');
                user = last > 0 && sign(facebookSecret, token.substring(0, last), Base64.getUrlEncoder())
                        .equals(token.substring(last + 1)) ? token.substring(0, token.indexOf('.')) : null;
            }
            if (user == null) {
                answer(exchange, 401, "{\"message\":\"invalid signature\"}");
                return;
            }
            JsonObject tokens = new JsonObject();
            tokens.addProperty("accessToken", UUID.randomUUID().toString());
            tokens.addProperty("refreshToken", UUID.randomUUID().toString());
            tokens.addProperty("refreshTokenHeader", "X-Refresh-Token");
            uidByToken.put(tokens.get("accessToken").getAsString(), user);
            answer(exchange, 200, tokens.toString());
        } else if (!post && path.equals("config")) {
            answer(exchange, 200, file.get("config").toString());
        } else if (!post && path.equals("movies")) {
            answer(exchange, 200, movies.toString());
        } else if (!post && parts.length == 2 && parts[0].equals("movies")) {
            JsonElement movie = find(movies, parts[1]);
            answer(exchange, movie == null ? 404 : 200, movie == null ? "{}" : movie.toString());
        } else if (!post && parts.length == 3 && parts[0].equals("actors") && parts[2].equals("movies")) {
            JsonArray answer = new JsonArray();
            for (JsonElement movie : movies)
                for (JsonElement actor : movie.getAsJsonObject().getAsJsonArray("cast"))
                    if (actor.getAsJsonObject().get("id").getAsString().equals(parts[1])) answer.add(movie);
            answer(exchange, 200, answer.toString());
        } else if (uid == null) {
            answer(exchange, 401, "{\"message\":\"not logged in\"}");
        } else if (path.equals("watchlist")) {
            Set<String> watchlist = watchlists.computeIfAbsent(uid, key -> new LinkedHashSet<>());
            if (post) {
                String movieId = new Gson().fromJson(body, JsonObject.class).get("movieId").getAsString();
                if (find(movies, movieId) == null) {
                    answer(exchange, 404, "{}");
                    return;
                }
                watchlist.add(movieId);
                answer(exchange, 200, "");
                return;
            }
            JsonArray answer = new JsonArray();
            for (String id : watchlist) answer.add(find(movies, id));
            answer(exchange, 200, answer.toString());
        } else if (post && path.startsWith("notifications/")) {
            Map<String, String> form = form(body);
            Map<String, String> devices = subscriptions.computeIfAbsent(uid, key -> new HashMap<>());
            if (path.equals("notifications/subscribe")) devices.put(form.get("deviceId"), form.getOrDefault("playerId", ""));
            else devices.remove(form.get("deviceId"));
            answer(exchange, 200, "");
        } else {
            answer(exchange, 404, "{}");
        }
    }

    private static JsonElement find(JsonArray movies, String id) {
        for (JsonElement movie : movies)
            if (movie.getAsJsonObject().get("id").getAsString().equals(id)) return movie;
        return null;
    }

    private static String sign(String secret, String text, Base64.Encoder encoder) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return encoder.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
