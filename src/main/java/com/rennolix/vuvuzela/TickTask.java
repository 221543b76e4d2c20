/*
 * Each run, every 100 ms, advances the engine's tick count and adds one point to the score.
 */
package com.rennolix.vuvuzela;

import java.util.TimerTask;

final class TickTask extends TimerTask {

    private final GameEngine engine;

    TickTask(GameEngine engine) {
        this.engine = engine;
    }

    public final void run() {
        GameEngine.bumpTicks(engine);
        GameEngine.addScore(engine, 1);
    }
}
