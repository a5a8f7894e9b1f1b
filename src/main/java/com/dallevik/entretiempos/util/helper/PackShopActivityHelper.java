/*
 * Hands out increasing integer ids from one shared counter. getUniqueId returns 1, 2, 3 and so on,
 * and resetId restarts the sequence so the next id is 1 again.
 */
package com.dallevik.entretiempos.util.helper;

import java.util.concurrent.atomic.AtomicInteger;

public class PackShopActivityHelper {

    public static PackShopActivityHelper INSTANCE = new PackShopActivityHelper();

    public AtomicInteger seq = new AtomicInteger(0);


    public int getUniqueId() {
        return seq.incrementAndGet();
    }

    public void resetId(){
        // Replaces the counter instead of zeroing it, so anyone still holding the old seq keeps
        // counting on that object.
        seq = new AtomicInteger(0);
    }

    public static PackShopActivityHelper getInstance() {
        return INSTANCE;
    }


}
