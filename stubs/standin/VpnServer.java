// Stand-in for the VPN service's API (unnamed.VpnApi): the account (/v1/me), the server list
// (/v1/vpns, from vpns.json beside it), each line's OpenVPN profile at the url the list gives, and
// the orders (/v1/orders), whose delta goes to the account's balance once paid. The app has no
// credentials here, so requests come with an empty api_key and unsigned; accounts are keyed on the
// Authorization header's account part, and an account seen for the first time gets the new-account
// balance.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class VpnServer implements HttpHandler {

    /** The status a payment answers; a run sets another (e.g. 503) to see a payment fail. */
    public static volatile int paymentStatus = 200;

    private static final Set<Accounts.Account> GRANTED = new HashSet<>();
    private static final Map<String, JSONObject> ORDERS = new HashMap<>();
    private static final Map<String, Accounts.Account> ORDER_ACCOUNTS = new HashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        try {
            if (!path.startsWith("/v1/profiles/") && !"".equals(StandIn.query(exchange).get("api_key"))) {
                // the app has no credentials here: only its empty key is known
                error(exchange, 401, "INVALID_API_KEY", "unknown api key");
                return;
            }
            JSONObject store = new JSONObject(new String(StandIn.data("vpns.json"), StandardCharsets.UTF_8));
            Accounts.Account account = Accounts.of(exchange);
            synchronized (Accounts.class) {
                if (GRANTED.add(account)) {
                    account.balance += store.getLong("new_account_balance");
                }
            }
            if (!post && path.equals("/v1/me")) {
                StandIn.sendJson(exchange, 200, new JSONObject().put("balance", account.balance)
                        .put("connect_token", account.connectToken).toString());
            } else if (!post && path.equals("/v1/vpns")) {
                StandIn.sendJson(exchange, 200, list(store.getJSONArray("vpns")).toString());
            } else if (!post && path.startsWith("/v1/profiles/")) {
                profile(exchange, store.getJSONArray("vpns"), path.substring("/v1/profiles/".length()));
            } else if (post && path.equals("/v1/orders")) {
                JSONObject body = new JSONObject(new String(StandIn.read(exchange.getRequestBody()), StandardCharsets.UTF_8));
                JSONObject sku = store.getJSONObject("skus").optJSONObject(body.optString("sku_id"));
                if (sku == null) {
                    error(exchange, 404, "SKU_NOT_FOUND", "no such sku");
                    return;
                }
                StandIn.sendJson(exchange, 200, createOrder(account, sku).toString());
            } else if (post && path.startsWith("/v1/orders/")) {
                JSONObject body = new JSONObject(new String(StandIn.read(exchange.getRequestBody()), StandardCharsets.UTF_8));
                pay(exchange, account, path.substring("/v1/orders/".length()), body);
            } else {
                error(exchange, 404, "NOT_FOUND", "no such resource");
            }
        } catch (JSONException e) {
            error(exchange, 400, "BAD_REQUEST", e.getMessage());
        }
    }

    /** The list as the API gives it: each server with the url of its profile on this service. */
    private static JSONArray list(JSONArray vpns) throws JSONException {
        String base = System.getProperty("vpn.api.url");
        JSONArray out = new JSONArray();
        for (int i = 0; i < vpns.length(); i++) {
            JSONObject vpn = vpns.getJSONObject(i);
            JSONArray servers = new JSONArray();
            for (int j = 0; j < vpn.getJSONArray("servers").length(); j++) {
                JSONObject server = vpn.getJSONArray("servers").getJSONObject(j);
                servers.put(new JSONObject().put("id", server.getString("id")).put("name", server.getString("name"))
                        .put("ip", server.getString("ip")).put("port", server.getString("port"))
                        .put("url", base + "/v1/profiles/" + server.getString("id"))
                        .put("update_time", server.getLong("update_time")).put("dns", server.getString("dns")));
            }
            out.put(new JSONObject().put("id", vpn.getString("id")).put("name", vpn.getString("name"))
                    .put("country", vpn.getString("country")).put("icon", vpn.getString("icon"))
                    .put("dns", vpn.getString("dns")).put("servers", servers));
        }
        return out;
    }

    /** A line's OpenVPN profile; a line under maintenance has none to give. */
    private static void profile(HttpExchange exchange, JSONArray vpns, String id) throws IOException, JSONException {
        for (int i = 0; i < vpns.length(); i++) {
            JSONObject vpn = vpns.getJSONObject(i);
            for (int j = 0; j < vpn.getJSONArray("servers").length(); j++) {
                JSONObject server = vpn.getJSONArray("servers").getJSONObject(j);
                if (!server.getString("id").equals(id)) {
                    continue;
                }
                if (server.optBoolean("maintenance")) {
                    error(exchange, 503, "LINE_MAINTENANCE", "the line is under maintenance");
                    return;
                }
                String ca = Base64.getMimeEncoder().encodeToString(("CN=" + vpn.getString("name") + " CA, "
                        + server.getString("ip")).getBytes(StandardCharsets.UTF_8));
                String text = "client\ndev tun\nproto " + server.getString("proto") + "\nremote " + server.getString("ip")
                        + " " + server.getString("port") + " " + server.getString("proto") + "\ncipher "
                        + server.getString("cipher") + "\ndhcp-option DNS " + server.getString("dns")
                        + "\n<ca>\n-----BEGIN CERTIFICATE-----\n" + ca + "\n-----END CERTIFICATE-----\n</ca>\n";
                StandIn.send(exchange, 200, "application/x-openvpn-profile", text.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        error(exchange, 404, "NOT_FOUND", "no such line");
    }

    private static synchronized JSONObject createOrder(Accounts.Account account, JSONObject sku) throws JSONException {
        String id = "o" + (ORDERS.size() + 1);
        JSONObject order = new JSONObject().put("id", id).put("state", "CREATED")
                .put("create_time", System.currentTimeMillis()).put("delta", sku.getLong("delta"))
                .put("actual_delta", 0).put("amount", sku.getDouble("amount")).put("currency", sku.getString("currency"));
        ORDERS.put(id, order);
        ORDER_ACCOUNTS.put(id, account);
        return order;
    }

    /** Pays an order of the account once: its delta is added to the balance. */
    private static synchronized void pay(HttpExchange exchange, Accounts.Account account, String id, JSONObject body)
            throws IOException, JSONException {
        JSONObject order = ORDERS.get(id);
        if (order == null || ORDER_ACCOUNTS.get(id) != account) {
            error(exchange, 404, "ORDER_NOT_FOUND", "no such order");
        } else if (paymentStatus != 200) {
            error(exchange, paymentStatus, "PAYMENT_UNAVAILABLE", "the payment was not taken");
        } else if (!"CREATED".equals(order.getString("state"))) {
            error(exchange, 409, "ORDER_COMPLETED", "the order is already paid");
        } else {
            order.put("state", "COMPLETED").put("complete_time", System.currentTimeMillis())
                    .put("actual_delta", order.getLong("delta")).put("payment_type", body.optString("payment_type"))
                    .put("payment_number", body.optString("payment_number"));
            synchronized (Accounts.class) {
                account.balance += order.getLong("delta");
            }
            StandIn.sendJson(exchange, 200, order.toString());
        }
    }

    private static void error(HttpExchange exchange, int status, String error, String message) throws IOException {
        StandIn.sendJson(exchange, status,
                "{\"error\":" + JSONObject.quote(error) + ",\"message\":" + JSONObject.quote(message) + "}");
    }
}
