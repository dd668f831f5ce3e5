// Stand-in for the news service (topics, news by topic and by source, sources, subscriptions, the
// anonymous account, server configs, a page behind each item's link), its configuration server and
// its A/B answer (sid 325): answers from news.json beside it, cuts pages at a cursor and stores the
// device's subscriptions.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class NewsServer implements HttpHandler {

    /** When set, news pages come back with no items, as from a server with nothing to send. */
    public static volatile boolean noNews;
    /** When set, every answer is a server error (500 with an error body). */
    public static volatile boolean failing;

    private static final Set<Integer> SUBSCRIBED = ConcurrentHashMap.newKeySet();
    private static JsonObject data;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StandIn.query(exchange);
        if (failing) {
            error(exchange, 500, "unavailable");
            return;
        }
        if (path.startsWith("/news/")) {
            JsonObject item = item(path.substring(6).replace(".html", ""));
            byte[] page = item == null ? null : ("<html><body><h1>" + item.get("title").getAsString() + "</h1><p>"
                    + item.get("description").getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            StandIn.send(exchange, page == null ? 404 : 200, "text/html", page);
            return;
        }
        if (query.get("client") == null) {
            error(exchange, 400, "no client");
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        JsonElement answer;
        switch (path) {
            case "/api/v1/rss/topics":
                answer = object("topics", data().get("topics"));
                break;
            case "/api/v1/rss/news/by_topic":
                answer = page(data().getAsJsonObject("news").getAsJsonArray(query.get("topic_id")), query.get("cursor"), base);
                break;
            case "/api/v1/rss/news":
                answer = page(bySource(query.get("source_id")), query.get("cursor"), base);
                break;
            case "/api/v1/rss/sources":
                answer = sources(query.get("topic_id"));
                break;
            case "/api/v1/rss/subscribe":
                answer = subscribe(exchange.getRequestMethod(), query.get("rss_source_id"));
                break;
            case "/api/v1/account/anonymous/info":
                answer = account(query.get("client"));
                break;
            case "/api/v1/configs":
                answer = pick(data().getAsJsonObject("configs"), query.get("name"));
                break;
            case "/api/v2/configurations":
                answer = pick(data().getAsJsonObject("configuration"), query.get("config_names"));
                break;
            default:
                answer = null;
        }
        if (answer == null) {
            error(exchange, 404, "not found");
        } else {
            StandIn.sendJson(exchange, 200, answer.toString());
        }
    }

    /** An error answer carries a body, as the service's errors do. */
    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        StandIn.sendJson(exchange, status, error.toString());
    }

    /** /abtestcenter/ab with sid 325: the news A/B answer. */
    static void answerNewsAbtest(HttpExchange exchange) throws IOException {
        JsonObject datas = object("infos", data().get("abtest"));
        JsonObject answer = object("datas", datas);
        answer.addProperty("status", 200);
        answer.addProperty("success", true);
        StandIn.sendJson(exchange, 200, answer.toString());
    }

    private static synchronized JsonObject data() throws IOException {
        if (data == null) {
            data = JsonParser.parseString(new String(StandIn.data("news.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        return data;
    }

    private static JsonObject object(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    /** One page of items from the cursor (an offset); next_cursor 0 marks the last page. */
    private static JsonObject page(JsonArray items, String cursor, String base) throws IOException {
        int size = noNews || items == null ? 0 : items.size();
        int from = cursor == null ? 0 : Integer.parseInt(cursor);
        int to = Math.min(size, from + data().get("page_size").getAsInt());
        JsonArray page = new JsonArray();
        for (int i = from; i < to; i++) {
            JsonObject item = items.get(i).getAsJsonObject().deepCopy();
            item.addProperty("url", base + item.get("url").getAsString());
            item.addProperty("source_subscribe", SUBSCRIBED.contains(item.get("source_id").getAsInt()));
            page.add(item);
        }
        JsonObject answer = object("items", page);
        answer.addProperty("next_cursor", to < size ? to : 0);
        return answer;
    }

    private static JsonArray bySource(String sourceId) throws IOException {
        JsonArray items = new JsonArray();
        for (Map.Entry<String, JsonElement> topic : data().getAsJsonObject("news").entrySet()) {
            for (JsonElement item : topic.getValue().getAsJsonArray()) {
                if (item.getAsJsonObject().get("source_id").getAsString().equals(sourceId)) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /** The news item with this id, or null. */
    private static JsonObject item(String newsId) throws IOException {
        for (Map.Entry<String, JsonElement> topic : data().getAsJsonObject("news").entrySet()) {
            for (JsonElement item : topic.getValue().getAsJsonArray()) {
                if (item.getAsJsonObject().get("news_id").getAsString().equals(newsId)) {
                    return item.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonArray sources(String topicId) throws IOException {
        JsonArray stored = data().getAsJsonObject("sources").getAsJsonArray(topicId);
        JsonArray sources = new JsonArray();
        for (int i = 0; stored != null && i < stored.size(); i++) {
            JsonObject source = stored.get(i).getAsJsonObject().deepCopy();
            source.addProperty("subscribe", SUBSCRIBED.contains(source.get("source_id").getAsInt()));
            sources.add(source);
        }
        return sources;
    }

    /** The app sends the same call to follow and to unfollow a source, so each call turns it over. */
    private static JsonObject subscribe(String method, String sourceId) {
        if (!"POST".equals(method) || sourceId == null) {
            return null;
        }
        int id = Integer.parseInt(sourceId);
        boolean subscribed = SUBSCRIBED.add(id) || !SUBSCRIBED.remove(id);
        JsonObject answer = new JsonObject();
        answer.addProperty("source_id", id);
        answer.addProperty("subscribe", subscribed);
        return answer;
    }

    /** The stored account, under the device id that the client parameter (sent unescaped) carries. */
    private static JsonObject account(String client) throws IOException {
        JsonObject sent = JsonParser.parseString(new String(Base64.getDecoder().decode(client.replace(' ', '+')), StandardCharsets.UTF_8))
                .getAsJsonObject();
        JsonObject account = data().getAsJsonObject("account").deepCopy();
        account.add("aid", sent.get("aid"));
        return account;
    }

    /** The named fields (comma-separated) that are stored. */
    private static JsonObject pick(JsonObject stored, String names) {
        if (names == null) {
            return null;
        }
        JsonObject answer = new JsonObject();
        for (String name : names.split(",")) {
            if (stored.has(name)) {
                answer.add(name, stored.get(name));
            }
        }
        return answer;
    }
}
