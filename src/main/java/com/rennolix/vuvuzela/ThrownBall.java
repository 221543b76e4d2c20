package com.rennolix.vuvuzela;

import javax.microedition.lcdui.Image;

final class ThrownBall extends MovingSprite {

    private final int hole;
    private final GameEngine engine;
    ThrownBall(GameEngine engine, Image image, int startX, int startY, int hole) {
        super(image, startX, startY);
        this.engine = engine;
        this.hole = hole;
    }

    /**
     * The mole waits in state 3, which accepts only state 2. Removing the ball stops any further
     * update calls.
     */
    public final void onArrive() {
        // mark the hole that holds the mole as hit
        this.engine.moles[hole].setState((byte) 2);        
        // remove from the list/animation
        engine.movingBalls.removeElement(this);
    }
}
