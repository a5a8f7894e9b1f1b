/*
 * Registers four routes on the given GameServer: a product list built from PRODUCTS with ids
 * counting from 1, a single /coins.png image served whatever the id, a purchase check that only
 * compares request parameters and keeps credited tokens in a set held in memory, and a privacy
 * setter accepting only PUBLIC or PRIVATE.
 */
package com.dallevik.entretiempos.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * The stand-in server's endpoints of this area: the coin products (Consumables), the check of a
 * Google Play purchase, which adds the product's coins to the account of the token, and the
 * user's privacy.
 */
class StoreRoutes {

    /** name, description, price as shown, idPlayStore (Play's product id), coins it gives. */
    private static final Object[][] PRODUCTS = {
            {"100 monedas", "Un puñado de monedas para seguir jugando", "$ 15,00", "entretiempos.coins.100", 100},
            {"500 monedas", "Una bolsa de monedas para packs y revanchas", "$ 59,00", "entretiempos.coins.500", 500},
            {"1200 monedas", "Un cofre de monedas para toda la temporada", "$ 119,00", "entretiempos.coins.1200", 1200},
    };

    static void register(final GameServer server) {
        // Purchase tokens already credited: a purchase adds its coins once
        final Set<String> verified = new HashSet<>();

        server.route("GET", "Consumables", call -> {
            call.user();
            JsonArray products = new JsonArray();
            for (int i = 0; i < PRODUCTS.length; i++) {
                JsonObject product = new JsonObject();
                product.addProperty("id", i + 1);
                product.addProperty("name", (String) PRODUCTS[i][0]);
                product.addProperty("description", (String) PRODUCTS[i][1]);
                product.addProperty("price", (String) PRODUCTS[i][2]);
                product.addProperty("idPlayStore", (String) PRODUCTS[i][3]);
                product.addProperty("image", server.url() + "Consumables/" + (i + 1) + "/image");
                products.add(product);
            }
            return products;
        });

        server.route("GET", "Consumables/(\\d+)/image", call -> {
            try (InputStream in = StoreRoutes.class.getResourceAsStream("/coins.png")) {
                return in.readAllBytes();
            } catch (IOException | NullPointerException e) {
                throw new GameServer.ApiError(404, 404, "No image");
            }
        });

        server.route("POST", "Consumables/playstoreVerification", call -> {
            JsonObject user = call.user();
            String purchaseToken = call.param("purchaseToken");
            Object[] product = null;
            for (Object[] candidate : PRODUCTS) {
                if (candidate[3].equals(call.param("productId"))) {
                    product = candidate;
                }
            }
            if (product == null || purchaseToken == null || !"0".equals(call.param("purchaseState"))) {
                throw new GameServer.ApiError(400, 400, "Invalid purchase");
            }
            if (!verified.add(purchaseToken)) {
                throw new GameServer.ApiError(409, 409, "Purchase already verified");
            }
            user.addProperty("coins", user.get("coins").getAsInt() + (Integer) product[4]);
            return user;
        });

        server.route("POST", "users/setPrivacy", call -> {
            JsonObject user = call.user();
            String privacy = call.param("privacy");
            if (!"PUBLIC".equals(privacy) && !"PRIVATE".equals(privacy)) {
                throw new GameServer.ApiError(400, 400, "Invalid privacy");
            }
            user.addProperty("privacy", privacy);
            return user;
        });
    }
}
