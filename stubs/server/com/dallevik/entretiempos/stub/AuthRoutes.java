package com.dallevik.entretiempos.stub;

/**
 * The stand-in server's endpoints of this area.
 */
class AuthRoutes {

    static void register(GameServer server) {
    }
}
