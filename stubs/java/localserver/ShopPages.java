package localserver;

/** The local server's pages for the point shop (issue 8). */
class ShopPages {
    static void register(LocalServer server) {
    }
}
