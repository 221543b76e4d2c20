/*
 * Stand-in for the maker's key mapper (unnamed.KeyMapper): turns the host's right soft key into
 * the framework's code -202 for the registered screen; other codes pass unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyMapper {

    private static final KeyMapper instance = new KeyMapper();
    private static final int RIGHT_SOFT_KEY = -7;
    private Canvas canvas;

    public static KeyMapper getInstance() {
        return instance;
    }

    /**
     * null unregisters the screen.
     */
    public void register(Canvas canvas) {
        this.canvas = canvas;
    }

    public int map(int keyCode) {
        return canvas != null && keyCode == RIGHT_SOFT_KEY ? -202 : keyCode;
    }
}
