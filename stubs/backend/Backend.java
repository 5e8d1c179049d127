// Stand-in for the app's backend server, which can't be had here: a small server on this machine
// that answers /matchList, /adlist and /getSingleUrl?MatchId=ID&Type=T from a JSON data file,
// re-read on each request. A POST is answered like a GET.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class Backend {

    /** Starts on the port of address (one of the app's backend addresses) and serves data. */
    public static HttpServer start(String address, Path data) throws IOException {
        int port = URI.create(address).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            JsonObject answer = answer(exchange.getRequestURI(),
                    JsonParser.parseString(Files.readString(data)).getAsJsonObject());
            byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static JsonObject answer(URI uri, JsonObject data) {
        JsonObject answer = new JsonObject();
        switch (uri.getPath()) {
            case "/matchList":
                answer.addProperty("success", true);
                answer.add("matches", data.get("matches"));
                return answer;
            case "/adlist":
                answer.addProperty("success", true);
                for (String key : new String[]{"addList", "messageShow", "commentBox", "url"}) {
                    answer.add(key, data.get(key));
                }
                return answer;
            case "/getSingleUrl":
                Map<String, String> query = query(uri);
                answer.addProperty("success", false);
                for (JsonElement element : data.getAsJsonArray("matches")) {
                    JsonObject match = element.getAsJsonObject();
                    JsonObject urls = match.getAsJsonObject("urls");
                    if (match.get("matchId").getAsString().equals(query.get("MatchId"))
                            && urls != null && urls.has(String.valueOf(query.get("Type")))) {
                        answer.addProperty("success", true);
                        answer.add("url", urls.get(query.get("Type")));
                    }
                }
                return answer;
            default:
                return null;
        }
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
