package localserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The local server's pages for group talk: rooms by number, each with its pass code and
 * owner (one room a phone; the rooms of other phones in stubs/data/gto_rooms.json), the access number a phone dials for group talk, and the joins.
 */
class GtoPages {
    /** The number a phone dials to reach the group-talk bridge; the bridge knows the room from the join. */
    static final String accessNumber = "02873002000";

    /** A room: its pass code and the phone (FromNo) that created it. */
    static class Room {
        final String pass, owner;

        Room(String pass, String owner) {
            this.pass = pass;
            this.owner = owner;
        }
    }

    static final Map<String, Room> rooms = new HashMap<String, Room>();

    static void register(LocalServer server) throws Exception {
        JSONObject saved = new JSONObject(LocalServer.data("gto_rooms.json"));
        for (java.util.Iterator<String> numbers = saved.keys(); numbers.hasNext(); ) {
            String number = numbers.next();
            rooms.put(number, new Room(saved.getJSONObject(number).getString("pass"), saved.getJSONObject(number).getString("owner")));
        }
        server.page("newgto.php", request -> newRoom(request));
        server.page("gtogo.php", request -> join(server, request));
    }

    /**
     * auth_app_viet.php for AppCode ...2 (work 2001, handed on by CallPages): the access number. Like
     * startup.php it gives the phone its account when this is its first request; Result 1 without FromNo.
     */
    static String auth(LocalServer server, JSONObject request) throws Exception {
        String fromNo = request.optString("FromNo");
        if (fromNo.isEmpty())
            return new JSONObject().put("Result", 1).toString();
        server.account(fromNo);
        return new JSONObject().put("Result", 0).put("ConnectNo", accessNumber).toString();
    }

    /** newgto.php (2002): 1 the number is someone else's room, 2 this phone has a room already. */
    static synchronized String newRoom(JSONObject request) throws Exception {
        String fromNo = request.optString("FromNo");
        String number = request.optString("RoomNumber");
        int result = 0;
        if (rooms.containsKey(number) && !rooms.get(number).owner.equals(fromNo))
            result = 1;
        else if (ownsRoom(fromNo))
            result = 2;
        else
            rooms.put(number, new Room(request.getString("RoomPassCode"), fromNo));
        return new JSONObject().put("Result", result).toString();
    }

    static boolean ownsRoom(String fromNo) {
        for (Room room : rooms.values())
            if (room.owner.equals(fromNo))
                return true;
        return false;
    }

    /** gtogo.php (2003): 4 no such room, 5 wrong pass code; else the join is kept and the number to dial given. */
    static synchronized String join(LocalServer server, JSONObject request) throws Exception {
        Room room = rooms.get(request.optString("RoomNumber"));
        if (room == null)
            return new JSONObject().put("Result", 4).toString();
        if (!room.pass.equals(request.optString("RoomPassCode")))
            return new JSONObject().put("Result", 5).toString();
        LocalServer.Account account = server.account(request.optString("FromNo"));
        synchronized (account) {
            account.calls.add(new JSONObject().put("date", LocalServer.now()).put("type", "gct")
                    .put("to", request.getString("RoomNumber")).put("ConnectNo", accessNumber).put("price", 0)
                    .put("Invite", request.optString("Invite")));
        }
        return new JSONObject().put("Result", 0).put("ConnectNo", accessNumber).toString();
    }
}
