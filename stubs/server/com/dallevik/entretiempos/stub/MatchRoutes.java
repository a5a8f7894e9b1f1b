package com.dallevik.entretiempos.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The stand-in server's endpoints of the end of a match: the result of a match (its points, cards
 * and the badges it earns) and paying coins to keep playing.
 */
class MatchRoutes {

    /** Points a match earns a coin with, as the app counts the coins it shows. */
    static final long POINTS_PER_COIN = 1000;

    static void register(GameServer server) {
        Store store = server.store;

        // Body: token, matchId, time, points, correct_cards, incorrect_cards (ids as strings),
        // multipliers, consecutives. Closes the match, adds its points (and their coins) to the
        // user and answers the badges it earns: {message, badges:[{id, name, description}]}.
        server.route("PUT", "matches/(\\d+)", call -> {
            JsonObject user = call.user();
            JsonObject match = store.matches.get(call.groupLong(1));
            if (match == null || match.get("userId").getAsLong() != user.get("userId").getAsLong()) {
                throw new GameServer.ApiError(404, 404, "No match " + call.group(1));
            }
            JsonObject answer = new JsonObject();
            JsonArray badges = new JsonArray();
            answer.add("badges", badges);
            if ("0".equals(match.get("status").getAsString())) {
                answer.addProperty("message", "Match already saved");
                return answer;
            }
            long points = Long.parseLong(call.param("points"));
            JsonArray correct = list(call.body, "correct_cards");
            JsonArray incorrect = list(call.body, "incorrect_cards");
            boolean multipliers = "true".equals(call.param("multipliers"));
            match.addProperty("points", points);
            match.add("correct_cards", correct);
            match.add("incorrect_cards", incorrect);
            match.addProperty("time", Long.parseLong(call.param("time")));
            match.addProperty("multipliers", multipliers);
            match.addProperty("status", "0");
            store.challengeMatchPlayed(match);

            user.addProperty("points", user.get("points").getAsLong() + points);
            user.addProperty("coins", user.get("coins").getAsLong() + points / POINTS_PER_COIN);
            user.addProperty("placed_cards", count(user, "placed_cards") + correct.size());
            user.addProperty("multiplier_matches", count(user, "multiplier_matches") + (multipliers ? 1 : 0));

            long consecutives = Long.parseLong(call.param("consecutives"));
            earn(store, user, badges, 19, points >= 5000);
            earn(store, user, badges, 20, points >= 20000);
            earn(store, user, badges, 12, consecutives >= 20);
            earn(store, user, badges, 24, correct.size() < 3 && incorrect.size() >= 3);
            earn(store, user, badges, 21, count(user, "multiplier_matches") >= 5);
            earn(store, user, badges, 9, count(user, "placed_cards") >= 200);
            earn(store, user, badges, 10, count(user, "placed_cards") >= 500);
            answer.addProperty("message", "Match saved");
            return answer;
        });

        // Body: token, userId, price, matchId. Takes the price in coins: {"response": true}, or
        // false when the user has not enough coins.
        server.route("POST", "users/(\\d+)/continuePlaying", call -> {
            JsonObject user = call.user();
            if (user.get("userId").getAsLong() != call.groupLong(1)) {
                throw new GameServer.ApiError(403, 403, "Not your match");
            }
            long price = Long.parseLong(call.param("price"));
            long coins = user.get("coins").getAsLong();
            JsonObject answer = new JsonObject();
            answer.addProperty("response", coins >= price);
            if (coins >= price) {
                user.addProperty("coins", coins - price);
            }
            return answer;
        });
    }

    /** The badges a match can earn: id, name and description as the app knows them. */
    private static final String[][] BADGES = {
            {"9", "Editor de plata", "Ubicaste 200 titulares"},
            {"10", "Editor de oro", "Ubicaste 500 titulares"},
            {"12", "Ojo de halcón", "Ubicaste 20 titulares de forma consecutiva en una partida"},
            {"19", "Señor record de plata", "Ganaste 5000 puntos en una partida"},
            {"20", "Señor record de oro", "Ganaste 20000 puntos en una partida"},
            {"21", "El señor de los bonus", "Ganaste multiplicadores en 5 partidas"},
            {"24", "Papelón", "Perdiste antes de ubicar tres titulares"},
    };

    /** Gives the user the badge once, when earned: added to its achievements and to the answer. */
    private static void earn(Store store, JsonObject user, JsonArray answer, int badgeId, boolean earned) {
        if (!earned) {
            return;
        }
        JsonArray achievements = user.getAsJsonArray("achievements");
        for (JsonElement achievement : achievements) {
            if (achievement.getAsJsonObject().get("badge_id").getAsInt() == badgeId) {
                return;
            }
        }
        JsonObject badge = new JsonObject();
        for (String[] known : BADGES) {
            if (Integer.parseInt(known[0]) == badgeId) {
                badge.addProperty("id", badgeId);
                badge.addProperty("name", known[1]);
                badge.addProperty("description", known[2]);
            }
        }
        JsonObject achievement = new JsonObject();
        achievement.addProperty("id", store.nextId());
        achievement.addProperty("badge_id", badgeId);
        achievement.addProperty("user_id", user.get("userId").getAsLong());
        achievement.addProperty("date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
        achievement.add("badge", badge);
        achievements.add(achievement);
        answer.add(badge);
    }

    private static long count(JsonObject user, String field) {
        return user.has(field) ? user.get(field).getAsLong() : 0;
    }

    /** A list of card ids from the body (the app leaves out an empty one). */
    private static JsonArray list(JsonObject body, String field) {
        return body.has(field) ? body.getAsJsonArray(field) : new JsonArray();
    }
}
