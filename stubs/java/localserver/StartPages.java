package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The local server's pages for the start and the registration.
 * - socall_rate_table.php (work 5001): the point-call rate table of stubs/data/rate_table.csv as
 *   [name, code, points per second to a landline, to a mobile].
 * - startup.php (5010): the access numbers of stubs/data/service.json ("startup").
 * - appver.php (5005): Result "NEW" when AppVer is the newest version of service.json, else "UPDATE".
 * - point_johoi.php (1002, 1004): Result 0 and CurPoints, the balance of FromNo's account.
 * Accounts: a phone number gets its account when it first reaches the server (startup, appver or a
 * balance query); a new account starts with 0 points. A request without FromNo is answered
 * Result 1 (not registered).
 */
class StartPages {
    static void register(LocalServer server) {
        server.page("socall_rate_table.php", request -> {
            JSONArray table = new JSONArray();
            for (String line : LocalServer.data("rate_table.csv").split("\n")) {
                if (!line.startsWith("#") && line.contains(","))
                    table.put(new JSONArray(line.trim().split(",")));
            }
            return table.toString();
        });
        server.page("startup.php", request -> {
            register(server, request);
            return new JSONObject(LocalServer.data("service.json")).getJSONObject("startup").toString();
        });
        server.page("appver.php", request -> {
            register(server, request);
            String newest = new JSONObject(LocalServer.data("service.json")).getString("newest_version");
            boolean current = compareVersions(request.optString("AppVer", "0"), newest) >= 0;
            return new JSONObject().put("Result", current ? "NEW" : "UPDATE").put("URL", "").toString();
        });
        server.page("point_johoi.php", request -> {
            LocalServer.Account account = register(server, request);
            if (account == null)
                return new JSONObject().put("Result", 1).toString();
            return new JSONObject().put("Result", 0).put("CurPoints", account.points).toString();
        });
    }

    /** The account of the request's FromNo (created with 0 points), or null without a FromNo. */
    static LocalServer.Account register(LocalServer server, JSONObject request) {
        String fromNo = request.optString("FromNo", "");
        return fromNo.isEmpty() ? null : server.account(fromNo);
    }

    /** Compares dotted versions such as "2.0.7" number by number. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D", "")) : 0;
            int q = i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D", "")) : 0;
            if (p != q)
                return p < q ? -1 : 1;
        }
        return 0;
    }
}
