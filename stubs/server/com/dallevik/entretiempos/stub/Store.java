package com.dallevik.entretiempos.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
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
}
