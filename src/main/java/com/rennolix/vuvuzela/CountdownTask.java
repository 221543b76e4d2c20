/*
 * Shortens the engine's mole timeout by 50 ms on each run and cancels itself at 500 ms or below;
 * starting from 2000, that takes 30 runs.
 */
package com.rennolix.vuvuzela;

import java.util.TimerTask;

final class CountdownTask extends TimerTask {

    private final GameEngine engine;

    CountdownTask(GameEngine engine) {
        this.engine = engine;
    }

    public final void run() {
        GameEngine.reduceMoleTimeout(engine, 50);
        if (GameEngine.getMoleTimeout(engine) <= 500) {
            cancel();
        }
    }
}
