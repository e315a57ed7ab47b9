package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The local server's pages for the point shop: googlepaylist.php (5007) hands out the
 * payload that the phone's next purchase must carry and the purchase history; googlepay.php (5006)
 * checks a purchase sent after the store consumed it and adds the pack's points once.
 */
class ShopPages {
    static final String PACKAGE = "com.velrania.vietnamcall";
    static final String[] PACKS = { "point700", "point3500", "point7000", "point14000", "point35000" };

    static void register(LocalServer server) {
        final Map<String, String> payloads = new HashMap<String, String>();
        final Map<String, List<JSONArray>> purchases = new HashMap<String, List<JSONArray>>();
        final Set<String> credited = new HashSet<String>();

        server.page("googlepaylist.php", request -> {
            String fromNo = request.optString("FromNo");
            synchronized (payloads) {
                JSONArray answer = new JSONArray().put(new JSONArray().put(payload(payloads, fromNo)));
                List<JSONArray> rows = purchases.get(fromNo);
                for (int i = 0; rows != null && i < rows.size(); i++)
                    answer.put(rows.get(i));
                return answer.toString();
            }
        });

        server.page("googlepay.php", request -> {
            String fromNo = request.optString("FromNo");
            synchronized (payloads) {
                JSONObject answer = new JSONObject();
                JSONObject purchase = new JSONObject(request.getString("googleContent"));
                String sku = purchase.optString("productId");
                String token = purchase.optString("purchaseToken");
                int points = 0;
                for (String pack : PACKS)
                    if (pack.equals(sku))
                        points = Integer.parseInt(sku.substring("point".length()));
                if (!PACKAGE.equals(purchase.optString("packageName")) || points == 0)
                    answer.put("Result", "UNKNOWN_ITEM");
                else if (purchase.optInt("purchaseState", -1) != 0)
                    answer.put("Result", "NOT_PURCHASED");
                else if (!purchase.optString("developerPayload").equals(payload(payloads, fromNo)))
                    answer.put("Result", "BAD_PAYLOAD");
                else if (token.isEmpty() || !credited.add(token))
                    answer.put("Result", "ALREADY_CREDITED");
                else {
                    LocalServer.Account account = server.account(fromNo);
                    account.addPoints(points, "googlepay " + sku);
                    if (!purchases.containsKey(fromNo))
                        purchases.put(fromNo, new ArrayList<JSONArray>());
                    purchases.get(fromNo).add(0, new JSONArray().put(LocalServer.now())
                            .put(purchase.optString("orderId")).put(String.valueOf(points)).put(sku).put("socall"));
                    payloads.put(fromNo, UUID.randomUUID().toString());
                    answer.put("Result", "OK").put("Point", String.valueOf(account.points));
                }
                return answer.put("uuid", payload(payloads, fromNo)).toString();
            }
        });
    }

    /** The payload issued to fromNo for its next purchase (a new one when none is out). */
    static String payload(Map<String, String> payloads, String fromNo) {
        if (!payloads.containsKey(fromNo))
            payloads.put(fromNo, UUID.randomUUID().toString());
        return payloads.get(fromNo);
    }
}
