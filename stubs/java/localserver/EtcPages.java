package localserver;

/** The local server's pages for the etc tab's screens (issue 5). */
class EtcPages {
    static void register(LocalServer server) {
    }
}
