package localserver;

/** The local server's pages for the start and the registration (issue 3). */
class StartPages {
    static void register(LocalServer server) {
    }
}
