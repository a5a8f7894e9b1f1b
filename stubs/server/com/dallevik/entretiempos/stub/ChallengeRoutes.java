package com.dallevik.entretiempos.stub;

/**
 * The stand-in server's endpoints of this area.
 */
class ChallengeRoutes {

    static void register(GameServer server) {
    }
}
