package localserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The local server's pages for group talk (issue 7): rooms by number, each with its pass code and
 * owner (one room a phone), the access number a phone dials for group talk, and the joins.
 */
class GtoPages {
    /** The number a phone dials to reach the group-talk bridge; the bridge knows the room from the join. */
    static final String accessNumber = "0812340002";

    /** A room: its pass code and the phone (FromNo) that created it. */
    static class Room {
        final String pass, owner;

        Room(String pass, String owner) {
            this.pass = pass;
            this.owner = owner;
        }
    }

    static final Map<String, Room> rooms = new HashMap<String, Room>();

    static void register(LocalServer server) {
        server.page("newgto.php", request -> newRoom(request));
        server.page("gtogo.php", request -> join(server, request));
    }

    /** auth_app_viet.php for AppCode ...2 (work 2001): the access number for a known phone. */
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
            account.calls.add(new JSONObject().put("AppCode", request.optString("AppCode"))
                    .put("date", LocalServer.now()).put("target", request.getString("RoomNumber"))
                    .put("invite", request.optString("Invite")).put("points", 0));
        }
        return new JSONObject().put("Result", 0).put("ConnectNo", accessNumber).toString();
    }
}
