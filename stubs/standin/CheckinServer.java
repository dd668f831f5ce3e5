// Stand-in for the VPN service's check-in API (/v1/rules/checkin, /v1/actions/checkin): answers the
// rules of each check-in type from checkin.json beside it, and checks an account in when the rules'
// interval has passed since its last check-in, adding the day's reward (KB) to the balance (bytes)
// that it shares with the VPN API through Accounts.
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
                StandIn.sendJson(exchange, 200, checkin(Accounts.of(exchange), rules).toString());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Checks the account in when the interval has passed since its last check-in (or it never
     * checked in). Days in a row continue when the rules are continuous and the last check-in is
     * within max_interval, and start again at day 1 after the last day of the rules.
     */
    private JSONObject checkin(Accounts.Account account, JSONObject rules) throws JSONException {
        JSONObject items = rules.getJSONObject("items");
        long interval = rules.optLong("interval") * 1000;
        JSONObject answer = new JSONObject();
        synchronized (Accounts.class) {
            long now = System.currentTimeMillis();
            boolean due = account.lastCheckin == 0 || now - account.lastCheckin >= interval;
            long delta = 0;
            if (due) {
                boolean inRow = rules.optBoolean("continuous") && account.lastCheckin != 0
                        && now - account.lastCheckin <= rules.optLong("max_interval") * 1000;
                account.checkinDays = inRow ? account.checkinDays % items.length() + 1 : 1;
                JSONObject day = items.getJSONObject(String.valueOf(account.checkinDays));
                delta = day.optLong("delta");
                long end = day.optLong("random_max_delta");
                if (end > delta) {
                    delta += (long) (random.nextDouble() * (end - delta + 1));
                }
                delta = Math.max(delta, rules.optLong("min_delta"));
                account.balance += delta * 1024;
                account.lastCheckin = now;
            }
            answer.put("success", due).put("balance", account.balance).put("delta", delta)
                    .put("interval", rules.optLong("interval")).put("last", account.lastCheckin)
                    .put("next", account.lastCheckin + interval).put("connect_token", account.connectToken);
        }
        JSONObject rule = new JSONObject();
        for (int i = 1; i <= items.length(); i++) {
            rule.put(String.valueOf(i), new JSONObject().put("delta", items.getJSONObject(String.valueOf(i)).optLong("delta")));
        }
        return answer.put("rule", rule);
    }
}
