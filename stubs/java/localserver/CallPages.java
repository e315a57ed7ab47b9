package localserver;

/** The local server's pages for calls (issue 4). */
class CallPages {
    static void register(LocalServer server) {
    }
}
