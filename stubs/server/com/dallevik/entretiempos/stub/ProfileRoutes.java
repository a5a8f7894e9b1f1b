package com.dallevik.entretiempos.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in server's endpoints of this area: a user's profile, the featured news of the home
 * carousel, the user's matches of open challenges and the counts of the challenges played.
 */
class ProfileRoutes {

    static void register(GameServer server) {
        Store store = server.store;

        server.route("GET", "users/(\\d+)/profile", call -> {
            call.user();
            JsonObject user = store.users.get(call.groupLong(1));
            if (user == null) {
                throw new GameServer.ApiError(404, 404, "No user " + call.group(1));
            }
            JsonObject profile = user.deepCopy();
            profile.remove("password");
            return profile;
        });

        // The news of the home carousel; the app shows those marked for Android.
        server.route("GET", "Featureds", call -> {
            call.user();
            JsonArray features = new JsonArray();
            features.add(feature(1, "El Maracanazo", "Uruguay campeón en Río, 1950", true));
            features.add(feature(2, "La mano de Dios", "México 1986, cuartos de final", true));
            features.add(feature(3, "Solo para iOS", "Esta nota no es para Android", false));
            features.add(feature(4, "Campeones del mundo", "La final de Qatar 2022", true));
            return features;
        });

        server.route("GET", "users/(\\d+)/matches/open", call -> {
            JsonObject user = call.user();
            if (user.get("userId").getAsLong() != call.groupLong(1)) {
                throw new GameServer.ApiError(403, 403, "Not your matches");
            }
            return store.openChallengeMatches(call.groupLong(1));
        });

        // Closed challenges the user played, and how many of them the user won.
        server.route("GET", "users/played_challenges", call -> {
            long id = call.user().get("userId").getAsLong();
            int played = 0;
            int won = 0;
            for (JsonObject challenge : store.challenges.values()) {
                if ("0".equals(challenge.get("status").getAsString())) {
                    for (JsonElement friend : challenge.getAsJsonArray("friends")) {
                        JsonObject entry = friend.getAsJsonObject();
                        if (entry.get("id").getAsLong() == id && entry.has("points")) {
                            played++;
                            if (entry.has("isWinner") && entry.get("isWinner").getAsBoolean()) {
                                won++;
                            }
                        }
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("played_challenges", played);
            answer.addProperty("winned_challenges", won);
            answer.addProperty("lost_challenges", played - won);
            return answer;
        });
    }

    private static JsonObject feature(long id, String title, String text, boolean android) {
        JsonObject feature = new JsonObject();
        feature.addProperty("id", id);
        feature.addProperty("title", title);
        feature.addProperty("text", text);
        feature.addProperty("image", "");
        feature.addProperty("link", "");
        feature.addProperty("android", android);
        feature.addProperty("ios", true);
        return feature;
    }
}
