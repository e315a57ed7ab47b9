package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local server's pages for the etc tab's screens: coupons (the table is
 * stubs/data/coupons.json), the coupons a number redeemed, its calls by month and its point ledger.
 */
class EtcPages {
    /** Coupon redemptions per number, newest last: [date, FromNo, points, balance, type, coupon]. */
    static final Map<String, List<JSONArray>> redeemed = new HashMap<String, List<JSONArray>>();

    /** The service code of each type of call record. */
    static final Map<String, String> SERVICES = Map.of("point", "SJ80", "free", "SJ81", "gct", "SJ82", "callback", "SJ84");

    static void register(LocalServer server) {
        // 5008: "0" with the new balance, "1" unknown code or date, "2" suspended, "3" expired or
        // already redeemed by this number, "4" a coupon worth no points.
        server.page("coupon.php", request -> {
            String code = request.optString("Coupon"), date = request.optString("CreationDate");
            JSONObject coupon = null;
            JSONArray coupons = new JSONArray(LocalServer.data("coupons.json"));
            for (int i = 0; i < coupons.length(); i++) {
                JSONObject c = coupons.getJSONObject(i);
                if (c.getString("code").equalsIgnoreCase(code) && c.getString("date").equals(date))
                    coupon = c;
            }
            if (coupon == null)
                return result("1");
            if (coupon.getBoolean("suspended"))
                return result("2");
            LocalServer.Account account = server.account(request.optString("FromNo"));
            synchronized (redeemed) {
                List<JSONArray> mine = redeemed.computeIfAbsent(account.fromNo, k -> new ArrayList<JSONArray>());
                for (JSONArray row : mine)
                    if (row.getString(5).equals(coupon.getString("code")))
                        return result("3");
                if (coupon.getString("expiry").compareTo(LocalServer.now().substring(0, 10)) < 0)
                    return result("3");
                int points = coupon.getInt("points");
                if (points <= 0)
                    return result("4");
                account.addPoints(points, "coupon");
                mine.add(new JSONArray().put(LocalServer.now()).put(account.fromNo).put("" + points)
                        .put("" + account.points).put("pay").put(coupon.getString("code")));
            }
            return new JSONObject().put("Result", "0").put("Point", "" + account.points).toString();
        });
        // 5009: this number's redemptions, newest first.
        server.page("couponjohye.php", request -> {
            JSONArray rows = new JSONArray();
            synchronized (redeemed) {
                List<JSONArray> mine = redeemed.getOrDefault(request.optString("FromNo"), new ArrayList<JSONArray>());
                for (int i = mine.size() - 1; i >= 0; i--)
                    rows.put(mine.get(i));
            }
            return rows.toString();
        });
        // 5002: the calls of "user" placed in "month" of this year (as CallPages records them), as
        // [AppCode of the service, start, duration, target, points].
        server.page("userstatic.php", request -> {
            String month = String.format("%s-%02d", LocalServer.now().substring(0, 4), Integer.parseInt(request.getString("month")));
            JSONArray rows = new JSONArray();
            LocalServer.Account account = server.account(request.optString("user"));
            synchronized (account) {
                for (JSONObject call : account.calls)
                    if (call.optString("date").startsWith(month))
                        rows.put(new JSONArray().put(SERVICES.getOrDefault(call.optString("type"), "SJ8P")).put(call.getString("date"))
                                .put("" + call.optInt("duration")).put(call.optString("to")).put("" + call.optInt("price")));
            }
            return rows.toString();
        });
        // 5003: the ledger of the number, newest first, as [date, amount, reason].
        server.page("pointjohye.php", request -> {
            JSONArray rows = new JSONArray();
            LocalServer.Account account = server.account(request.optString("FromNo"));
            synchronized (account) {
                for (int i = account.ledger.size() - 1; i >= 0; i--) {
                    JSONObject entry = account.ledger.get(i);
                    rows.put(new JSONArray().put(entry.getString("date")).put("" + entry.getInt("amount")).put(entry.getString("reason")));
                }
            }
            return rows.toString();
        });
    }

    static String result(String result) throws Exception {
        return new JSONObject().put("Result", result).toString();
    }
}
