package kd.bos.db;

/** Stand-in for Cosmic's database route: every route leads to the one H2 store. */
public class DBRoute {
    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }
}
