package cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the band's cloud service, which can't be had here: a small HTTP server on 127.0.0.1
 * serving the calls that the SDK makes from a JSON data file of users (profile, clipboard), grants
 * (an app's tokens and scope for a user), bands and activity records (fitness, hi5, pulse, sleep).
 * Every call but the token exchange needs a grant's access token as its bearer. It also plays the
 * sign-in page, whose redirect hands a new grant's tokens to the app.
 * Run alone: java cloud.CloudService DATA_FILE [PORT]
 */
public class CloudService {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final ObjectNode data;
    private final HttpServer server;

    public CloudService(File dataFile, int port) throws IOException {
        data = (ObjectNode) JSON.readTree(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        CloudService cloud = new CloudService(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Cloud service stand-in at " + cloud.url());
    }

    /**
     * The address to set as the SDK's API_URL.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Signs the user in for an app: a new grant, whose tokens the answer holds.
     */
    public synchronized ObjectNode signIn(String openId, String clientId, String scope) {
        ObjectNode grant = data.withArray("grants").addObject().put("open_id", openId).put("client_id", clientId)
                .put("scope", scope).put("refresh_token", UUID.randomUUID().toString());
        return issue(grant);
    }

    /**
     * The sign-in page's redirect once the user has signed in, or refused when openId is null,
     * for the page address that FragmentWebView loads.
     */
    public String signInRedirect(String pageUrl, String openId) {
        Map<String, String> page = params(URI.create(pageUrl).getRawQuery());
        StringBuilder answer = new StringBuilder(url() + "/signed-in#state=" + page.get("state"));
        if (openId == null) {
            return answer + "&error=access_denied";
        }
        signIn(openId, page.get("client_id"), page.get("scope")).fields()
                .forEachRemaining(e -> answer.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue().asText(), StandardCharsets.UTF_8)));
        return answer.toString();
    }

    private ObjectNode issue(ObjectNode grant) {
        grant.put("access_token", UUID.randomUUID().toString());
        return JSON.createObjectNode().put("access_token", grant.get("access_token").asText())
                .put("refresh_token", grant.get("refresh_token").asText())
                .put("expires_in", grant.path("expires_in").asInt(3600)).put("token_type", "Bearer")
                .put("scope", grant.path("scope").asText()).put("open_id", grant.get("open_id").asText());
    }

    private static ObjectNode find(JsonNode grants, String field, String value) {
        for (JsonNode grant : grants) {
            if (value != null && !value.isEmpty() && value.equals(grant.path(field).asText())) {
                return (ObjectNode) grant;
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            if (route.equals("POST /oauth/token")) {
                ObjectNode grant = find(data.path("grants"), "refresh_token", params(body).get("refresh_token"));
                reply(exchange, grant == null ? 400 : 200, grant == null ? error("invalid_grant") : issue(grant));
                return;
            }
            String bearer = exchange.getRequestHeaders().getFirst("Authorization");
            ObjectNode grant = find(data.path("grants"), "access_token",
                    bearer == null ? null : bearer.replaceFirst("^Bearer ", ""));
            if (grant == null) {
                reply(exchange, 401, error("invalid_token"));
                return;
            }
            JsonNode answer = answer(route, grant, params(exchange.getRequestURI().getRawQuery()), body);
            reply(exchange, answer == null ? 404 : 200, answer == null ? error("not_found") : answer);
        }
    }

    private JsonNode answer(String route, ObjectNode grant, Map<String, String> query, String body) throws IOException {
        String user = grant.get("open_id").asText();
        ObjectNode account = data.withObjectProperty("users").withObjectProperty(user);
        switch (route) {
            case "GET /tokeninfo":
                return JSON.createObjectNode().put("open_id", user).put("scope", grant.path("scope").asText())
                        .put("client_id", grant.path("client_id").asText());
            case "GET /authorization":
                boolean authorized = grant.path("client_id").asText().equals(query.get("client_id"))
                        && words(grant.path("scope").asText()).containsAll(words(String.valueOf(query.get("scope"))));
                return JSON.createObjectNode().put("scope", grant.path("scope").asText()).put("authorized", authorized);
            case "GET /profile":
                return account.path("profile");
            case "GET /clipboard":
                if (!query.containsKey("user_ids")) {
                    return account.path("clipboard");
                }
                ArrayNode shared = JSON.createArrayNode();
                for (String id : query.get("user_ids").split(",")) {
                    JsonNode clipboard = data.path("users").path(id).path("clipboard");
                    if (!clipboard.isMissingNode()) {
                        shared.addObject().put("open_id", id).set("public_data", clipboard.path("public_data"));
                    }
                }
                return shared;
            case "POST /clipboard":
                account.set("clipboard", JSON.readTree(body));
                return account.get("clipboard");
            case "DELETE /clipboard":
                return JSON.createObjectNode().put("deleted", account.remove("clipboard") != null);
            case "POST /notifications":
                ArrayNode sent = data.withArray("notifications");
                sent.add(((ObjectNode) JSON.readTree(body)).put("id", sent.size() + 1).put("open_id", user));
                return sent.get(sent.size() - 1);
            default:
                return route.matches("GET /(bands|hi5|pulse|(fitness|sleep)(/history)?)")
                        ? records(route.split("/")[1], user, query) : null;
        }
    }

    /**
     * The user's records of a kind, by time (since, start_time, end_time, the last days) and by
     * yyyy-MM-dd date (start_date, end_date), all bounds inclusive.
     */
    private ArrayNode records(String kind, String user, Map<String, String> query) {
        long from = Math.max(Long.parseLong(query.getOrDefault("since", "0")),
                Long.parseLong(query.getOrDefault("start_time", "0")));
        if (query.containsKey("days")) {
            from = Math.max(from, System.currentTimeMillis() - Long.parseLong(query.get("days")) * DAY);
        }
        long to = Long.parseLong(query.getOrDefault("end_time", String.valueOf(Long.MAX_VALUE)));
        String fromDate = query.getOrDefault("start_date", "");
        String toDate = query.getOrDefault("end_date", "\uffff");
        ArrayNode found = JSON.createArrayNode();
        for (JsonNode record : data.path(kind)) {
            long time = record.path("timestamp").asLong();
            String date = record.path("date").asText();
            if (record.path("open_id").asText().equals(user) && time >= from && time <= to
                    && date.compareTo(fromDate) >= 0 && date.compareTo(toDate) <= 0) {
                found.add(record);
            }
        }
        return found;
    }

    private static List<String> words(String text) {
        return Arrays.asList(text.split(" "));
    }

    private static ObjectNode error(String code) {
        return JSON.createObjectNode().put("error", code);
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, JsonNode answer) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(answer.isMissingNode() ? NullNode.instance : answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
