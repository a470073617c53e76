package com.velnelia.opalyer.antiaddictionkit.util;

/**
 * The game's answer to the kit: go on playing, or end the game.
 */
public interface AntiAddictionCheckCallback {
    void continuePlay();

    void exit();
}
