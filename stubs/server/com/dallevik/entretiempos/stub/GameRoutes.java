package com.dallevik.entretiempos.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stand-in server's endpoints of the pack shop and the single match: the card sets of
 * cards.json, the service log-in the shop reads a user's packs with, buying a pack with coins, a new
 * match (the allowance of matches first, then coins when the app allows it) and playing it, and a plain
 * placeholder PNG for every pack and card image.
 */
class GameRoutes {

    /** Coins an extra match costs once the daily matches are used up (the app shows the same price). */
    static final int MATCH_COST = 10;
    /**
     * The allowance (the user's daily_matches) comes back every 30 minutes: the app's countdown
     * shows minutes and seconds only.
     */
    static final long ALLOWANCE_PERIOD_MILLIS = 30 * 60 * 1000L;
    /** The service account the pack shop logs in with, as the app sends it. */
    static final String SERVICE_USERNAME = "<USERNAME>";
    static final String SERVICE_PASSWORD = "<PASSWORD>";

    private static final JsonArray CARD_SETS = load("/cards.json").getAsJsonArray("cardSets");
    private static final byte[] PLACEHOLDER_PNG = bytes("/placeholder.png");
    private static GameServer sServer;

    static void register(GameServer server) {
        sServer = server;
        Store store = server.store;
        Set<String> serviceTokens = new HashSet<>();
        // user id -> ids of the card sets the user bought
        Map<Long, Set<Long>> bought = new HashMap<>();
        // user id -> the allowance period its daily_matches count
        Map<Long, Long> matchPeriods = new HashMap<>();

        server.route("GET", "CardSets", call -> {
            call.user();
            JsonArray packs = new JsonArray();
            for (JsonElement pack : CARD_SETS) {
                packs.add(pack(pack.getAsJsonObject()));
            }
            return packs;
        });

        // Body: username, password. Answers a token that reads any user's card sets.
        server.route("POST", "users/login", call -> {
            if (!SERVICE_USERNAME.equals(call.param("username")) || !SERVICE_PASSWORD.equals(call.param("password"))) {
                throw new GameServer.ApiError(401, 401, "Invalid username or password");
            }
            String token = UUID.randomUUID().toString();
            serviceTokens.add(token);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", token);
            answer.addProperty("ttl", Store.TOKEN_TTL);
            answer.addProperty("created", date(System.currentTimeMillis()));
            return answer;
        });

        server.route("GET", "users/(\\d+)/cardSets", call -> {
            long userId = call.groupLong(1);
            if (!serviceTokens.contains(call.query.get("access_token"))
                    && userId != call.user().get("userId").getAsLong()) {
                throw new GameServer.ApiError(401, 401, "Invalid access token");
            }
            JsonArray packs = new JsonArray();
            for (long id : bought.getOrDefault(userId, Collections.emptySet())) {
                packs.add(pack(find(id)));
            }
            return packs;
        });

        // Body: token, packid. Code 1000 bought (or already owned), 1001 not enough coins, 1003 no such pack.
        server.route("POST", "cardsets/(\\d+)/purchase", call -> {
            JsonObject user = call.user();
            JsonObject pack = find(call.groupLong(1));
            long coins = user.get("coins").getAsLong();
            JsonObject answer = new JsonObject();
            if (pack == null) {
                answer.addProperty("code", 1003);
                return answer;
            }
            Set<Long> owned = bought.computeIfAbsent(user.get("userId").getAsLong(), k -> new HashSet<>());
            long price = pack.get("price").getAsLong();
            if (price > 0 && !owned.contains(call.groupLong(1))) {
                if (coins < price) {
                    answer.addProperty("code", 1001);
                    answer.addProperty("remainingCoins", coins);
                    return answer;
                }
                coins -= price;
                user.addProperty("coins", coins);
                owned.add(call.groupLong(1));
            }
            answer.addProperty("code", 1000);
            answer.addProperty("remainingCoins", coins);
            return answer;
        });

        // Body: token, cardSetId, allow_transaction. A daily match, else (allowed) one for coins.
        server.route("POST", "matches", call -> {
            JsonObject user = call.user();
            long userId = user.get("userId").getAsLong();
            long cardSetId = Long.parseLong(call.param("cardSetId"));
            JsonObject pack = find(cardSetId);
            if (pack == null) {
                throw new GameServer.ApiError(404, 404, "No card set " + cardSetId);
            }
            if (pack.get("price").getAsLong() > 0 && !bought.getOrDefault(userId, Collections.emptySet()).contains(cardSetId)) {
                throw new GameServer.ApiError(400, 400, "Card set not bought");
            }
            long period = System.currentTimeMillis() / ALLOWANCE_PERIOD_MILLIS;
            Long lastPeriod = matchPeriods.put(userId, period);
            if (lastPeriod != null && lastPeriod != period) {
                user.addProperty("daily_matches", Store.DAILY_MATCHES);
            }
            boolean allowTransaction = "true".equals(call.param("allow_transaction"));
            if (user.get("daily_matches").getAsLong() > 0) {
                user.addProperty("daily_matches", user.get("daily_matches").getAsLong() - 1);
            } else if (!allowTransaction) {
                throw new GameServer.ApiError(400, 405, untilNextPeriod());
            } else if (user.get("coins").getAsLong() < MATCH_COST) {
                throw new GameServer.ApiError(400, 407, "Not enough coins");
            } else {
                user.addProperty("coins", user.get("coins").getAsLong() - MATCH_COST);
            }

            JsonObject cardSet = cardSet(cardSetId);

            JsonObject match = new JsonObject();
            long matchId = store.nextId();
            match.addProperty("id", matchId);
            match.addProperty("userId", userId);
            match.addProperty("from_challenge", false);
            match.addProperty("status", "1");
            match.addProperty("date", date(System.currentTimeMillis()));
            match.addProperty("expired", false);
            match.add("daily_matches", user.get("daily_matches"));
            match.addProperty("allow_transaction", allowTransaction);
            match.addProperty("points", 0);
            match.add("correct_cards", new JsonArray());
            match.add("incorrect_cards", new JsonArray());
            match.add("cardSet", cardSet);
            store.matches.put(matchId, match);
            return match;
        });

        // Body: token, id. The owner starts playing the match.
        server.route("POST", "matches/(\\d+)/play", call -> {
            JsonObject user = call.user();
            JsonObject match = store.matches.get(call.groupLong(1));
            if (match == null || match.get("userId").getAsLong() != user.get("userId").getAsLong()) {
                throw new GameServer.ApiError(404, 404, "No match " + call.group(1));
            }
            match.addProperty("status", "2");
            return store.matchWithChallenge(match);
        });

        server.route("GET", "containers/(cardsets|cards)/download/.+", call -> PLACEHOLDER_PNG);
    }

    /** The card set with its cards in a shuffled deal (their images on this server), as a Match holds it; null when unknown. */
    static JsonObject cardSet(long id) {
        JsonObject pack = find(id);
        if (pack == null) {
            return null;
        }
        JsonObject cardSet = pack(pack);
        List<JsonElement> cards = new ArrayList<>();
        for (JsonElement element : pack.getAsJsonArray("cards")) {
            JsonObject card = element.getAsJsonObject().deepCopy();
            card.addProperty("setId", id);
            card.addProperty("image", sServer.url() + "containers/cards/download/" + card.get("image").getAsString());
            cards.add(card);
        }
        Collections.shuffle(cards);
        JsonArray dealt = new JsonArray();
        cards.forEach(dealt::add);
        cardSet.add("cards", dealt);
        return cardSet;
    }

    private static JsonObject find(long id) {
        for (JsonElement pack : CARD_SETS) {
            if (pack.getAsJsonObject().get("id").getAsLong() == id) {
                return pack.getAsJsonObject();
            }
        }
        return null;
    }

    /** A pack as the shop lists it: id, name, description, image (a file name) and price, no cards. */
    private static JsonObject pack(JsonObject pack) {
        JsonObject answer = pack.deepCopy();
        answer.remove("cards");
        return answer;
    }

    /** Time left until the allowance comes back (the next period), as "HH:mm:ss". */
    private static String untilNextPeriod() {
        long now = System.currentTimeMillis();
        long seconds = ((now / ALLOWANCE_PERIOD_MILLIS + 1) * ALLOWANCE_PERIOD_MILLIS - now) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(millis));
    }

    private static JsonObject load(String resource) {
        try (InputStream in = GameRoutes.class.getResourceAsStream(resource)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] bytes(String resource) {
        try (InputStream in = GameRoutes.class.getResourceAsStream(resource)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
