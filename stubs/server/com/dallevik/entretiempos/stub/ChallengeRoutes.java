package com.dallevik.entretiempos.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The stand-in server's endpoints of this area: a challenge of friends or of a random opponent,
 * and a match read back with its challenge. A challenge (Store.challenges, Challenge JSON) holds
 * every player in "friends", the creator first; each player gets a Match of the same card set
 * (Store.matches, with "userId" and "challengeId"). The shape is described in Store, which also
 * lists a user's open challenge matches and records a played match in its challenge.
 */
class ChallengeRoutes {

    /** A challenge is open for a day. */
    private static final long CHALLENGE_MILLIS = 24L * 3600 * 1000;

    static void register(GameServer server) {
        Store store = server.store;

        // Body: token, cardSetId, friends (ids as strings). Answers the creator's match.
        server.route("POST", "Challenges", call -> {
            JsonObject creator = call.user();
            List<JsonObject> players = new ArrayList<>();
            players.add(creator);
            if (call.body.has("friends")) {
                for (JsonElement id : call.body.getAsJsonArray("friends")) {
                    JsonObject friend = store.users.get(id.getAsLong());
                    if (friend == null) {
                        throw new GameServer.ApiError(404, 404, "No user " + id.getAsString());
                    }
                    if (!players.contains(friend)) {
                        players.add(friend);
                    }
                }
            }
            if (players.size() < 2) {
                throw new GameServer.ApiError(400, 400, "A challenge needs a friend");
            }
            return create(server, players, Long.parseLong(call.param("cardSetId")));
        });

        // Query: access_token, cardset_id. Picks one other user at random.
        server.route("POST", "challenges/randomChallenge", call -> {
            JsonObject creator = call.user();
            List<JsonObject> others = new ArrayList<>(store.users.values());
            others.remove(creator);
            if (others.isEmpty()) {
                throw new GameServer.ApiError(404, 404, "No opponent available");
            }
            Collections.shuffle(others);
            List<JsonObject> players = new ArrayList<>();
            players.add(creator);
            players.add(others.get(0));
            String cardSetId = call.param("cardSetId") != null ? call.param("cardSetId") : call.query.get("cardset_id");
            return create(server, players, Long.parseLong(cardSetId));
        });

        server.route("GET", "matches/(\\d+)", call -> {
            JsonObject user = call.user();
            JsonObject match = store.matches.get(call.groupLong(1));
            if (match == null || match.get("userId").getAsLong() != user.get("userId").getAsLong()) {
                throw new GameServer.ApiError(404, 404, "No match " + call.group(1));
            }
            return store.matchWithChallenge(match);
        });
    }

    /** Makes the challenge and a match per player; answers the creator's match. */
    private static JsonObject create(GameServer server, List<JsonObject> players, long cardSetId)
            throws GameServer.ApiError {
        Store store = server.store;
        JsonObject cardSet = GameRoutes.cardSet(cardSetId);
        if (cardSet == null) {
            throw new GameServer.ApiError(404, 404, "No card set " + cardSetId);
        }
        // One deal for every player
        JsonObject creator = players.get(0);
        long now = System.currentTimeMillis();

        JsonObject challenge = new JsonObject();
        long challengeId = store.nextId();
        challenge.addProperty("id", challengeId);
        challenge.add("userId", creator.get("userId"));
        challenge.addProperty("status", "1");
        challenge.add("name", cardSet.get("name"));
        challenge.add("creatorUser", player(store, creator));
        challenge.addProperty("date", date(now));
        challenge.addProperty("expires", date(now + CHALLENGE_MILLIS));
        challenge.add("image", creator.get("image"));
        challenge.addProperty("cardSetId", cardSetId);
        JsonArray friends = new JsonArray();
        for (JsonObject player : players) {
            friends.add(player(store, player));
        }
        challenge.add("friends", friends);
        challenge.addProperty("points", 0);
        challenge.add("ranking", new JsonArray());
        challenge.addProperty("expired", false);
        store.challenges.put(challengeId, challenge);

        JsonObject creatorMatch = null;
        for (JsonObject player : players) {
            JsonObject match = new JsonObject();
            long matchId = store.nextId();
            match.addProperty("id", matchId);
            match.add("userId", player.get("userId"));
            match.addProperty("challengeId", challengeId);
            match.addProperty("from_challenge", true);
            match.addProperty("status", "1");
            match.addProperty("date", date(now));
            match.addProperty("expired", false);
            match.add("daily_matches", player.get("daily_matches"));
            match.addProperty("points", 0);
            match.add("correct_cards", new JsonArray());
            match.add("incorrect_cards", new JsonArray());
            match.add("cardSet", cardSet.deepCopy());
            store.matches.put(matchId, match);
            if (player == creator) {
                creatorMatch = match;
            }
        }
        return store.matchWithChallenge(creatorMatch);
    }

    /** A player as a challenge lists it: the user's Friend without points until played. */
    private static JsonObject player(Store store, JsonObject user) {
        JsonObject friend = store.friend(user);
        friend.remove("points");
        friend.addProperty("isWinner", false);
        return friend;
    }

    private static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
