package com.dallevik.entretiempos.stub;

/**
 * The stand-in server's endpoints of this area.
 */
class GameRoutes {

    static void register(GameServer server) {
    }
}
