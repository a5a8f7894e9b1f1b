package com.dallevik.entretiempos.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in server's data, kept in memory. Users are kept in the shape the app reads as
 * UserData (userId, name, image, points, coins, daily_matches, friends, achievements, FBLinked,
 * privacy, ...); matches as Match, challenges as Challenge. Each *Routes class adds what its
 * endpoints need.
 */
public class Store {

    /** Seconds a token lives, sent as the CurrentUser ttl. */
    public static final long TOKEN_TTL = 1209600;
    /** Matches a user may play a day without paying coins. */
    public static final int DAILY_MATCHES = 5;

    public final Map<Long, JsonObject> users = new LinkedHashMap<>();
    public final Map<String, Long> tokens = new LinkedHashMap<>();
    public final Map<Long, JsonObject> matches = new LinkedHashMap<>();
    public final Map<Long, JsonObject> challenges = new LinkedHashMap<>();
    private long mNextId = 1;

    public synchronized long nextId() {
        return mNextId++;
    }

    /** Adds a user with a fresh profile; email and password may be null (social accounts). */
    public JsonObject newUser(String name, String email, String password) {
        long id = nextId();
        JsonObject user = new JsonObject();
        user.addProperty("userId", id);
        user.addProperty("name", name);
        user.addProperty("username", name);
        user.addProperty("nickName", name);
        if (email != null) {
            user.addProperty("email", email);
            user.addProperty("password", password);
        }
        user.addProperty("image", "");
        user.addProperty("points", 0);
        user.addProperty("coins", 100);
        user.addProperty("daily_matches", DAILY_MATCHES);
        user.addProperty("FBLinked", false);
        user.addProperty("privacy", "PUBLIC");
        user.add("friends", new JsonArray());
        user.add("achievements", new JsonArray());
        users.put(id, user);
        return user;
    }

    public JsonObject findUser(String field, String value) {
        for (JsonObject user : users.values()) {
            if (user.has(field) && !user.get(field).isJsonNull() && user.get(field).getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }

    public String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("userId").getAsLong());
        return token;
    }

    /** The CurrentUser answer of a log-in: the token as id, its ttl, the user id and the profile. */
    public JsonObject currentUser(JsonObject user, String token) {
        JsonObject current = new JsonObject();
        current.addProperty("id", token);
        current.addProperty("ttl", TOKEN_TTL);
        current.addProperty("created", "2026-01-01T00:00:00.000Z");
        current.addProperty("userId", user.get("userId").getAsLong());
        current.add("user_data", user);
        return current;
    }

    /** A user as the app reads Friend: id, name, image, points, rank, crown. */
    public JsonObject friend(JsonObject user) {
        JsonObject friend = new JsonObject();
        friend.addProperty("id", user.get("userId").getAsLong());
        friend.addProperty("name", user.get("name").getAsString());
        friend.addProperty("image", user.get("image").getAsString());
        friend.addProperty("points", user.get("points").getAsLong());
        return friend;
    }

    /*
     * Challenges (ChallengeRoutes). challenges holds Challenge JSON: id, userId (the creator),
     * status ("1" open, "0" closed once every player has played), name, creatorUser (Friend), date,
     * expires, image, cardSetId, friends (Friend of every player, the creator first until closed,
     * then in ranking order; each with "points" once played and "isWinner"), points (0 here; a user's own points in answers),
     * ranking (player ids by points, once closed), expired. Each player has a Match in matches with
     * "userId" (its owner) and "challengeId"; matchWithChallenge embeds the current challenge.
     */

    /** A copy of the match as the app reads it: with its challenge and the owner's points in it. */
    public JsonObject matchWithChallenge(JsonObject match) {
        JsonObject answer = match.deepCopy();
        if (match.has("challengeId")) {
            JsonObject challenge = challenges.get(match.get("challengeId").getAsLong()).deepCopy();
            for (JsonElement friend : challenge.getAsJsonArray("friends")) {
                JsonObject entry = friend.getAsJsonObject();
                if (entry.get("id").getAsLong() == match.get("userId").getAsLong() && entry.has("points")) {
                    challenge.add("points", entry.get("points"));
                }
            }
            answer.add("challenge", challenge);
        }
        return answer;
    }

    /** The user's matches of challenges still open (played or not), newest first, with their challenge. */
    public List<JsonObject> openChallengeMatches(long userId) {
        List<JsonObject> open = new ArrayList<>();
        for (JsonObject match : matches.values()) {
            if (match.has("challengeId") && match.get("userId").getAsLong() == userId
                    && "1".equals(challenges.get(match.get("challengeId").getAsLong()).get("status").getAsString())) {
                open.add(0, matchWithChallenge(match));
            }
        }
        return open;
    }

    /**
     * Call when a match's result is recorded (its "points" set): a challenge match gives its owner's
     * points to the challenge; once every player has played, the challenge closes with its winner
     * (most points, the first of a tie) and ranking, its players listed in that order. Matches of no challenge are left alone.
     */
    public void challengeMatchPlayed(JsonObject match) {
        if (!match.has("challengeId")) {
            return;
        }
        JsonObject challenge = challenges.get(match.get("challengeId").getAsLong());
        List<JsonObject> players = new ArrayList<>();
        boolean allPlayed = true;
        for (JsonElement friend : challenge.getAsJsonArray("friends")) {
            JsonObject entry = friend.getAsJsonObject();
            if (entry.get("id").getAsLong() == match.get("userId").getAsLong()) {
                entry.addProperty("points", match.get("points").getAsLong());
            }
            allPlayed &= entry.has("points");
            players.add(entry);
        }
        if (allPlayed) {
            players.sort((a, b) -> Long.compare(b.get("points").getAsLong(), a.get("points").getAsLong()));
            JsonArray ranking = new JsonArray();
            JsonArray ranked = new JsonArray();
            for (JsonObject player : players) {
                player.addProperty("isWinner", player == players.get(0));
                ranking.add(player.get("id"));
                ranked.add(player);
            }
            challenge.add("friends", ranked);
            challenge.getAsJsonObject("creatorUser").addProperty("isWinner",
                    players.get(0).get("id").equals(challenge.getAsJsonObject("creatorUser").get("id")));
            challenge.add("ranking", ranking);
            challenge.addProperty("status", "0");
        }
    }
}
