package com.dallevik.entretiempos.stub;

/**
 * The stand-in server's endpoints of this area.
 */
class RankingRoutes {

    static void register(GameServer server) {
    }
}
