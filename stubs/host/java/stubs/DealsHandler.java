// Stand-in for the deals backend (Constants.URL_PRODUCTS), served by stubs.StubServer at "/deals".
// Answers the app's POST {"type":T,"CountryCode":C} with {"products":[...]} of that type and
// country from stubs/data/deals.json, and {"products":[]} for any other pair. JDK server API;
// JSON through org.json, which android-all puts on the test class path.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DealsHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONArray products = new JSONArray();
        try {
            JSONObject request = new JSONObject(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject deals = new JSONObject(new String(
                    Files.readAllBytes(Paths.get("stubs/data/deals.json")), StandardCharsets.UTF_8));
            JSONObject country = deals.optJSONObject(request.optString("CountryCode"));
            if (country != null && country.optJSONArray(request.optString("type")) != null) {
                products = country.optJSONArray(request.optString("type"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] reply = ("{\"products\":" + products + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }
}
