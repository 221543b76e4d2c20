/*
 * Moves a 24x24 framed sprite from its start toward a target set by setTarget, then hands off to
 * the subclass through onArrive.
 */
package com.rennolix.vuvuzela;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class MovingSprite {

    private Sprite sprite;
    private int frame;
    private int startX, startY;
    private int targetX, targetY;
    
    public MovingSprite(Image image, int startX, int startY) {
        this.startX = startX;
        this.startY = startY;
        sprite = new Sprite(image, 24, 24);
        sprite.setPosition(startX, startY);
        frame = 1;
    }

    public final void setTarget(int x, int y) {
        targetX = x;
        targetY = y;
    }

    public abstract void onArrive();

    public final void update() {
        // Updates with frame 1 to 5 each move the sprite by one sixth of the start-to-target
        // distance, rounded toward zero, showing frames 0, 1, 1, 2, 2; every later update calls
        // onArrive.
        if (frame > 5) {
            onArrive();
            return;
        }

        sprite.move((targetX - startX) / 6, (targetY - startY) / 6);
        sprite.setFrame(frame / 2);
        frame++;
    }

    public final void paint(Graphics g) {
        sprite.paint(g);
    }
}
