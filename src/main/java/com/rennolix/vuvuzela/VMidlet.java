/*
 * Creates the game canvas and stores it in the inherited canvas field; teardown clears both
 * references, requests garbage collection and waits one second.
 */
package com.rennolix.vuvuzela;

import com.rennolix.jbf.JBMIDlet;

public class VMidlet extends JBMIDlet {

    private GameCanvas game;

    protected final void createGame() {
        game = new GameCanvas(this);
        canvas = game;
    }

    protected final void destroyGame() {
        game = null;
        canvas = null;
        System.gc();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException error) {
            error.printStackTrace();
        }
    }
}
