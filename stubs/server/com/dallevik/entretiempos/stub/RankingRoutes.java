package com.dallevik.entretiempos.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The stand-in server's endpoints of this area: a user's challenge history, random opponents and
 * the rankings (world, week, friends; podium FST = first three of the user and friends, BMA = the
 * user with the one before and the one after among them). Rankings are Friend objects ordered by
 * points, with their rank in that list; friends come from the user's "friends" (by id).
 */
class RankingRoutes {

    private static final long WEEK_MILLIS = 7L * 24 * 3600 * 1000;
    /** Opponents answered by friendsRandom. */
    private static final int RANDOM_FRIENDS = 5;

    static void register(GameServer server) {
        Store store = server.store;

        server.route("GET", "users/(\\d+)/history", call -> {
            JsonObject user = owner(call);
            long id = user.get("userId").getAsLong();
            JsonObject history = new JsonObject();
            history.add("name", user.get("name"));
            history.add("points", user.get("points"));
            history.add("coins", user.get("coins"));
            int correct = 0;
            int incorrect = 0;
            for (JsonObject match : store.matches.values()) {
                if (match.has("userId") && match.get("userId").getAsLong() == id) {
                    correct += size(match, "correct_cards");
                    incorrect += size(match, "incorrect_cards");
                }
            }
            history.addProperty("correct_cards", correct);
            history.addProperty("incorrect_cards", incorrect);
            // The challenges the user has played, newest first, each with the user's points
            JsonArray challenges = new JsonArray();
            for (JsonObject challenge : store.challenges.values()) {
                JsonObject own = entryOf(challenge, id);
                if (own != null && own.has("points")) {
                    JsonObject item = challenge.deepCopy();
                    item.add("points", own.get("points"));
                    challenges.add(item);
                }
            }
            JsonArray newestFirst = new JsonArray();
            for (int i = challenges.size() - 1; i >= 0; i--) {
                newestFirst.add(challenges.get(i));
            }
            history.add("challenges", newestFirst);
            return history;
        });

        server.route("GET", "users/(\\d+)/friendsRandom", call -> {
            JsonObject user = owner(call);
            List<JsonObject> others = new ArrayList<>();
            for (JsonObject other : store.users.values()) {
                if (other != user) {
                    others.add(store.friend(other));
                }
            }
            Collections.shuffle(others);
            return others.subList(0, Math.min(RANDOM_FRIENDS, others.size()));
        });

        server.route("GET", "users/ranking", call -> {
            call.user();
            return ranked(store, new ArrayList<>(store.users.values()), null);
        });

        server.route("GET", "users/rankingWeek", call -> {
            call.user();
            // Points of the matches played in the last seven days
            Map<Long, Long> week = new HashMap<>();
            long since = System.currentTimeMillis() - WEEK_MILLIS;
            for (JsonObject match : store.matches.values()) {
                if (match.has("userId") && match.has("points") && time(match) >= since) {
                    week.merge(match.get("userId").getAsLong(), match.get("points").getAsLong(), Long::sum);
                }
            }
            return ranked(store, new ArrayList<>(store.users.values()), week);
        });

        server.route("GET", "users/rankingFriends", call -> ranked(store, friendsAndUser(store, call.user()), null));

        server.route("GET", "users/rankingFST", call -> {
            List<JsonObject> ranking = ranked(store, friendsAndUser(store, call.user()), null);
            return ranking.subList(0, Math.min(3, ranking.size()));
        });

        server.route("GET", "users/rankingBMA", call -> {
            JsonObject user = call.user();
            List<JsonObject> ranking = ranked(store, friendsAndUser(store, user), null);
            for (int i = 0; i < ranking.size(); i++) {
                if (ranking.get(i).get("id").getAsLong() == user.get("userId").getAsLong()) {
                    return ranking.subList(Math.max(0, i - 1), Math.min(ranking.size(), i + 2));
                }
            }
            return ranking;
        });
    }

    /** The user of the path, who must be the one of the token. */
    private static JsonObject owner(GameServer.Call call) throws GameServer.ApiError {
        JsonObject user = call.user();
        if (user.get("userId").getAsLong() != call.groupLong(1)) {
            throw new GameServer.ApiError(401, 401, "Authorization Required");
        }
        return user;
    }

    /** The user's entry in a challenge: creatorUser or one of its friends; null if not in it. */
    private static JsonObject entryOf(JsonObject challenge, long userId) {
        if (challenge.has("friends") && challenge.get("friends").isJsonArray()) {
            for (JsonElement friend : challenge.getAsJsonArray("friends")) {
                if (friend.getAsJsonObject().get("id").getAsLong() == userId) {
                    return friend.getAsJsonObject();
                }
            }
        }
        if (challenge.has("creatorUser") && challenge.getAsJsonObject("creatorUser").get("id").getAsLong() == userId) {
            return challenge.getAsJsonObject("creatorUser");
        }
        return null;
    }

    /** The user's friends that have accounts, and the user; none when the user has no friends. */
    private static List<JsonObject> friendsAndUser(Store store, JsonObject user) {
        List<JsonObject> users = new ArrayList<>();
        if (user.has("friends")) {
            for (JsonElement friend : user.getAsJsonArray("friends")) {
                JsonObject account = store.users.get(friend.getAsJsonObject().get("id").getAsLong());
                if (account != null && !users.contains(account)) {
                    users.add(account);
                }
            }
        }
        if (!users.isEmpty() && !users.contains(user)) {
            users.add(user);
        }
        return users;
    }

    /** The users as Friend objects ordered by points (or by the given points), ranked from 1. */
    private static List<JsonObject> ranked(Store store, List<JsonObject> users, Map<Long, Long> points) {
        List<JsonObject> ranking = new ArrayList<>();
        for (JsonObject user : users) {
            JsonObject friend = store.friend(user);
            if (points != null) {
                friend.addProperty("points", points.getOrDefault(user.get("userId").getAsLong(), 0L));
            }
            ranking.add(friend);
        }
        ranking.sort(Comparator.comparingLong((JsonObject f) -> -f.get("points").getAsLong())
                .thenComparingLong(f -> f.get("id").getAsLong()));
        for (int i = 0; i < ranking.size(); i++) {
            ranking.get(i).addProperty("rank", i + 1);
        }
        return ranking;
    }

    private static int size(JsonObject object, String field) {
        return object.has(field) && object.get(field).isJsonArray() ? object.getAsJsonArray(field).size() : 0;
    }

    /** A match's date ("yyyy-MM-dd'T'HH:mm:ss", UTC) in millis; 0 without one. */
    private static long time(JsonObject match) {
        if (!match.has("date") || match.get("date").isJsonNull()) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(match.get("date").getAsString()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
