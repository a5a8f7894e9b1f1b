package com.dallevik.entretiempos.stub;

import com.google.gson.JsonObject;

/**
 * The stand-in server's endpoints of this area: log-in with e-mail and password, with a Facebook
 * or Google token (an account is created with a user name when the token has none), and linking
 * Facebook to the logged-in user. Each log-in answers CurrentUser with a new access token.
 * A social account keeps its token in the user as "fbToken" / "gpToken".
 */
class AuthRoutes {

    /** A user name is at least this long, without spaces. */
    static final int USER_NAME_MIN_LENGTH = 6;

    static void register(GameServer server) {
        Store store = server.store;
        // One e-mail account to start with
        store.newUser("jugador", "jugador@example.com", "entretiempos");

        server.route("POST", "Auth/ln/login", call -> {
            JsonObject user = store.findUser("email", call.param("user"));
            if (user == null || !user.get("password").getAsString().equals(call.param("password"))) {
                throw new GameServer.ApiError(401, 401, "Invalid email or password");
            }
            return store.currentUser(user, store.issueToken(user));
        });
        server.route("POST", "Auth/(fb|gp)/login", call -> {
            JsonObject user = store.findUser(call.group(1) + "Token", token(call));
            if (user == null) {
                throw new GameServer.ApiError(402, 402, "No account for this token: choose a user name");
            }
            return store.currentUser(user, store.issueToken(user));
        });
        server.route("POST", "Auth/(fb|gp)/create", call -> {
            String field = call.group(1) + "Token";
            String token = token(call);
            String name = call.param("user");
            if (name == null || name.length() < USER_NAME_MIN_LENGTH || name.contains(" ")
                    || store.findUser("name", name) != null || store.findUser(field, token) != null) {
                throw new GameServer.ApiError(403, 403, "Invalid or existing user name");
            }
            JsonObject user = store.newUser(name, null, null);
            user.addProperty(field, token);
            user.addProperty("FBLinked", field.equals("fbToken"));
            return store.currentUser(user, store.issueToken(user));
        });
        server.route("POST", "Auth/fb/link", call -> {
            JsonObject user = call.user();
            String token = token(call);
            JsonObject owner = store.findUser("fbToken", token);
            if (owner != null && owner != user) {
                throw new GameServer.ApiError(400, 410, "Esta cuenta de Facebook ya está vinculada a otro usuario.");
            }
            if (user.get("FBLinked").getAsBoolean()) {
                throw new GameServer.ApiError(400, 411, "Tu cuenta ya está vinculada a Facebook.");
            }
            user.addProperty("fbToken", token);
            user.addProperty("FBLinked", true);
            return store.currentUser(user, call.query.get("access_token"));
        });
    }

    private static String token(GameServer.Call call) throws GameServer.ApiError {
        String token = call.param("token");
        if (token == null || token.isEmpty()) {
            throw new GameServer.ApiError(400, 400, "Missing token");
        }
        return token;
    }
}
