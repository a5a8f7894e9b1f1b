package com.dallevik.entretiempos.stub;

/**
 * The stand-in server's endpoints of this area.
 */
class StoreRoutes {

    static void register(GameServer server) {
    }
}
