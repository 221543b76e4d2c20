/*
 * Stand-in for the maker's game framework (com.rennolix.jbf), which is not served anywhere: only
 * the members the game calls. The MIDlet base: it starts at menu M1, whose "Play" builds the game.
 */
package com.rennolix.jbf;

import javax.microedition.midlet.MIDlet;

public abstract class JBMIDlet extends MIDlet {

    protected BaseCanvas canvas;

    /**
     * Builds the game screen into canvas; "Play" in menu M1 then shows it and starts its thread.
     */
    protected abstract void createGame();

    protected abstract void destroyGame();

    protected void startApp() {
        Framework.getInstance().midlet = this;
        openPauseMenu();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Brings the framework's menu back in place of the game screen.
     */
    public void openPauseMenu() {
        Framework.getInstance().execute(new MenuCommand(this, "VN:M1"));
    }
}
