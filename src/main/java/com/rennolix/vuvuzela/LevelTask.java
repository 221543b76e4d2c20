/*
 * Raises the engine's level by one on each run and cancels itself once the level reaches 4.
 */
package com.rennolix.vuvuzela;

import java.util.TimerTask;

final class LevelTask extends TimerTask {

    private final GameEngine engine;

    LevelTask(GameEngine engine) {
        this.engine = engine;
    }

    public final void run() {
        if (GameEngine.bumpLevel(this.engine) == 4) {
            this.cancel();
        }
    }
}
