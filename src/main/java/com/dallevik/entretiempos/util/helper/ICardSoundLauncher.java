/*
 * Plays the correct, very good, or wrong card sound after a given delay.
 */
package com.dallevik.entretiempos.util.helper;

public interface ICardSoundLauncher {
    void runOkSound(int delay);
    void runSuperGoodSound(int delay);
    void runWrongSound(int delay);
}
