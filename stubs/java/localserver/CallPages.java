package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The local server's pages for calls: auth_app_viet.php (point call SJ80, free call SJ81,
 * group-talk number SJ82, told apart by the last character of AppCode), callback.php (SJ84) and
 * request.php (the paid-call form). The caller must have an account (Result 1 otherwise); the access
 * number is picked by the caller's CountryISO from stubs/data/access_numbers.json; each call is
 * recorded in the caller's Account.calls. Point calls and callbacks are priced by the rate table
 * that socall_rate_table.php serves (price per second; the first minute is taken when the call is
 * put through). ny070/ (a GET) is the prepaid lines' balance server: the Balance and CurrencyCode of
 * the line pnumber in stubs/data/prepaid_lines.json, or no Balance for a line it doesn't hold.
 */
class CallPages {
    static final int LOW_MINUTES = 5;       // fewer minutes than this left: a warning before dialling
    static final int FREE_CALLS_A_DAY = 3;  // more free calls on one day go through as point calls

    static void register(LocalServer server) {
        server.page("auth_app_viet.php", request -> call(server, request));
        server.page("auth_app.php", request -> call(server, request));
        server.page("callback.php", request -> call(server, request));
        server.page("request.php", request -> call(server, request.put("AppCode", "SJ8P")
                .put("CountryCode", request.optString("Country"))));
        server.page("ny070", request -> {
            JSONArray lines = new JSONArray(LocalServer.data("prepaid_lines.json"));
            for (int i = 0; i < lines.length(); i++)
                if (lines.getJSONObject(i).getString("number").equals(request.optString("pnumber")))
                    return lines.getJSONObject(i).toString();
            return new JSONObject().put("Error", "unknown line").toString();
        });
    }

    static String call(LocalServer server, JSONObject request) throws Exception {
        String appCode = request.optString("AppCode");
        char kind = appCode.isEmpty() ? ' ' : appCode.charAt(appCode.length() - 1);
        if (kind == '2')
            return GtoPages.auth(server, request);
        String fromNo = request.optString("FromNo");
        if (fromNo.isEmpty() || !server.accounts.containsKey(fromNo))
            return new JSONObject().put("Result", 1).toString();
        LocalServer.Account account = server.account(fromNo);
        String access = access(request.optString("CountryISO"));
        if (kind != '0' && kind != '1' && kind != '4' && kind != 'P')
            return null;

        String code = request.optString("CountryCode").replace("+", "");
        String target = request.optString("TargetNo");
        if (!target.matches("[0-9]{6,15}"))
            return answer(10, "The number " + target + " is not a phone number.", null);
        if ((code + target).equals(fromNo) || target.equals(fromNo))
            return answer(11, "You cannot call your own number.", null);

        int result = 0;
        String message = null;
        boolean charged = kind != '1';
        if (kind == '1') {
            if (!"kr".equalsIgnoreCase(request.optString("CountryISO")))
                return answer(3, null, null);
            if (callsToday(account, "free") >= FREE_CALLS_A_DAY) {
                result = 30;
                charged = true;
                message = "Your free calls for today are used up. This call goes through as a point call.";
            }
        }
        int perMinute = 0;
        if (charged) {
            Float perSecond = rate(server, code);
            if (perSecond == null)
                return answer(3, null, null);
            perMinute = (int) Math.ceil(perSecond * 60);
            if (account.points < perMinute)
                return answer(4, null, null);
            if (result == 0 && account.points < perMinute * LOW_MINUTES && kind != '4') {
                result = 20;
                message = "You have points for " + account.points / perMinute + " minutes.";
            }
        }
        String type = kind == '1' && !charged ? "free" : kind == '4' ? "callback" : kind == 'P' ? "pay" : "point";
        if (perMinute > 0)
            account.addPoints(-perMinute, type + " call to +" + code + target);
        synchronized (account) {
            account.calls.add(new JSONObject().put("date", LocalServer.now()).put("type", type)
                    .put("to", "+" + code + target).put("ConnectNo", access).put("price", perMinute));
        }
        JSONObject answer = new JSONObject(answer(result, message, access));
        return answer.put("CurPoints", account.points).toString();
    }

    static String answer(int result, String message, String connectNo) throws Exception {
        JSONObject answer = new JSONObject().put("Result", result);
        if (message != null)
            answer.put("message", message);
        if (connectNo != null)
            answer.put("ConnectNo", connectNo);
        return answer.toString();
    }

    static String access(String iso) throws Exception {
        JSONObject numbers = new JSONObject(LocalServer.data("access_numbers.json"));
        return numbers.optString(iso.toLowerCase(), numbers.getString("other"));
    }

    /** The price per second (the higher of wired and wireless) of a calling code, null if not served. */
    static Float rate(LocalServer server, String code) throws Exception {
        LocalServer.Page table = server.pages.get("socall_rate_table.php");
        String body = table == null ? null : table.answer(new JSONObject().put("rate", "rate"));
        JSONArray rows = body == null ? new JSONArray() : new JSONArray(body);
        for (int i = 0; i < rows.length(); i++) {
            JSONArray row = rows.getJSONArray(i);
            if (row.getString(1).equals(code))
                return Math.max(Float.parseFloat(row.getString(2)), Float.parseFloat(row.getString(3)));
        }
        return null;
    }

    static synchronized int callsToday(LocalServer.Account account, String type) throws Exception {
        String today = LocalServer.now().substring(0, 10);
        int n = 0;
        for (JSONObject call : account.calls)
            if (call.getString("type").equals(type) && call.getString("date").startsWith(today))
                n++;
        return n;
    }
}
