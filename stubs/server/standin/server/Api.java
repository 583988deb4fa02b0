// Part of the stand-in for the home API server, which can't be had: one API (a set of endpoints
// under one path prefix) that registers its handlers with the server.
package standin.server;

/**
 * One API served by the stand-in, e.g. HomeApi for "/home/". Another API (the cabinet "/cshome/",
 * the maps web API, RSS feeds) is a further class implementing this, passed to
 * StandInServer.register.
 */
public interface Api {

    void register(Routes routes);

    /** Handles one request; throws Call.Fail to answer with an error status. */
    interface Handler {
        void handle(Call call) throws Exception;
    }
}
