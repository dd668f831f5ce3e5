// Stand-in for the VPN service's check-in API (/v1/rules/checkin, /v1/actions/checkin): answers the
// rules of each check-in type (DAILY, and the timed CUSTOM) from checkin.json beside it, and checks an
// account in when the rules' interval has passed since its last check-in of that type, adding the
// reward (KB) to the balance (bytes) that it shares with the VPN API through Accounts.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public final class CheckinServer implements HttpHandler {

    private final Random random = new Random();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.equals("/v1/rules/checkin") && !path.equals("/v1/actions/checkin")) {
            StandIn.NOT_FOUND.handle(exchange);
            return;
        }
        String type = StandIn.query(exchange).get("type");
        try {
            JSONObject rules = new JSONObject(new String(StandIn.data("checkin.json"), StandardCharsets.UTF_8))
                    .optJSONObject(type == null ? "" : type);
            if (!"GET".equals(exchange.getRequestMethod()) || rules == null) {
                StandIn.sendJson(exchange, 400, new JSONObject().put("error", "INVALID_CHECKIN_TYPE")
                        .put("message", "no check-in of type " + type).toString());
            } else if (path.equals("/v1/rules/checkin")) {
                StandIn.sendJson(exchange, 200, rules.toString());
            } else {
                StandIn.sendJson(exchange, 200, checkin(Accounts.of(exchange), type, rules).toString());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Checks the account in when the interval has passed since its last check-in of the type (or it
     * never made one). Daily: days in a row continue when the rules are continuous and the last
     * check-in is within max_interval, and start again at day 1 after the last day of the rules.
     * Timed (CUSTOM): the flow for the time since the last timed check-in, item 1's reward for each
     * interval passed, counting at most max_interval (one interval's worth the first time).
     */
    private JSONObject checkin(Accounts.Account account, String type, JSONObject rules) throws JSONException {
        JSONObject items = rules.getJSONObject("items");
        long interval = rules.optLong("interval") * 1000;
        boolean timed = "CUSTOM".equals(type);
        JSONObject answer = new JSONObject();
        synchronized (Accounts.class) {
            long now = System.currentTimeMillis();
            long last = timed ? account.lastTimedCheckin : account.lastCheckin;
            boolean due = last == 0 || now - last >= interval;
            long delta = 0;
            if (due && timed) {
                long passed = last == 0 ? interval : Math.min(now - last, rules.optLong("max_interval") * 1000);
                delta = reward(items.getJSONObject("1")) * (passed / interval);
                account.lastTimedCheckin = now;
            } else if (due) {
                boolean inRow = rules.optBoolean("continuous") && last != 0
                        && now - last <= rules.optLong("max_interval") * 1000;
                account.checkinDays = inRow ? account.checkinDays % items.length() + 1 : 1;
                delta = reward(items.getJSONObject(String.valueOf(account.checkinDays)));
                account.lastCheckin = now;
            }
            if (due) {
                delta = Math.max(delta, rules.optLong("min_delta"));
                account.balance += delta * 1024;
                last = now;
            }
            answer.put("success", due).put("balance", account.balance).put("delta", delta)
                    .put("interval", rules.optLong("interval")).put("last", last)
                    .put("next", last + interval).put("connect_token", account.connectToken);
        }
        JSONObject rule = new JSONObject();
        for (int i = 1; i <= items.length(); i++) {
            rule.put(String.valueOf(i), new JSONObject().put("delta", items.getJSONObject(String.valueOf(i)).optLong("delta")));
        }
        return answer.put("rule", rule);
    }

    /** An item's reward (KB): its delta, or a value from there up to random_max_delta. */
    private long reward(JSONObject item) {
        long delta = item.optLong("delta");
        long end = item.optLong("random_max_delta");
        return end > delta ? delta + (long) (random.nextDouble() * (end - delta + 1)) : delta;
    }
}
