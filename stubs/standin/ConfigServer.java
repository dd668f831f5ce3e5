// Stand-in for the app's remote-configuration server (A/B test center, GET /abtestcenter/ab?sid=270,271,...):
// answers each sid asked for with its section of config.json stored beside it, each section sent as
// a JSON string under "infos_<sid>" as the app parses it. The news A/B (sid 325) on the same path is NewsServer's.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class ConfigServer implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String sid = StandIn.query(exchange).get("sid");
        if (sid == null) {
            StandIn.NOT_FOUND.handle(exchange);
            return;
        }
        try {
            JSONObject sections = new JSONObject(new String(StandIn.data("config.json"), StandardCharsets.UTF_8));
            JSONObject datas = new JSONObject();
            for (String one : sid.split(",")) {
                JSONObject section = sections.optJSONObject(one.trim());
                if (section != null) {
                    datas.put("infos_" + one.trim(), section.toString());
                }
            }
            StandIn.sendJson(exchange, 200, new JSONObject().put("status", 200).put("success", true)
                    .put("datas", datas).toString());
        } catch (JSONException e) {
            StandIn.send(exchange, 500, null, null);
        }
    }
}
