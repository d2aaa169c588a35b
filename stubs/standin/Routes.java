/* Stand-in operator server: the list of route groups it installs (see StandInServer). */
package standin;

final class Routes {
    private Routes() {
    }

    static void install(StandInServer server) {
        AccountApi.install(server);
        ChannelRoutes.install(server);
        MediaRoutes.install(server);
        AppRoutes.install(server);
        LookupRoutes.install(server);
        VodApi.install(server);
        SpeechData.install(server);
    }
}
