/*
 * Stand-in for the maker's game framework (com.rennolix.jbf): the game screen's base. Its thread
 * runs while running is true; finish() ends it.
 */
package com.rennolix.jbf;

import javax.microedition.lcdui.Canvas;

public abstract class BaseCanvas extends Canvas implements Runnable {

    protected volatile boolean running = true;
    protected volatile boolean paused;

    protected void showNotify() {
        paused = false;
    }

    protected void hideNotify() {
        paused = true;
    }

    public void finish() {
        running = false;
    }
}
