/* Stand-in operator server: the list of route groups it installs (see StandInServer). */
package standin;

final class Routes {
    private Routes() {
    }

    static void install(StandInServer server) {
    }
}
