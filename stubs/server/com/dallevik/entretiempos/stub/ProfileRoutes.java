package com.dallevik.entretiempos.stub;

/**
 * The stand-in server's endpoints of this area.
 */
class ProfileRoutes {

    static void register(GameServer server) {
    }
}
