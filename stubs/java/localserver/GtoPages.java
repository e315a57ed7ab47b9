package localserver;

/** The local server's pages for group talk (issue 7). */
class GtoPages {
    static void register(LocalServer server) {
    }
}
