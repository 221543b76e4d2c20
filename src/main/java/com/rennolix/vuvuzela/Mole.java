/*
 * Holds one hole's sprite, its up and hit images, and a state whose last change time the engine
 * uses for its timeouts. setState swaps the image or the visibility and stamps that time; paint
 * shakes an up mole sideways.
 */
package com.rennolix.vuvuzela;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Mole {

    private Sprite sprite;
    // 0 hidden, 1 up, 2 hit, 3 ball on its way
    private byte state;
    private long stateTime;
    private int direction;
    private Image upImage;
    private Image hitImage;

    public Mole(Image up, Image hit) {
        upImage = up;
        hitImage = hit;
        direction = -2;
        sprite = new Sprite(upImage);
        sprite.setVisible(false);
    }

    public final byte getState() {
        return state;
    }

    public final void setState(byte s) {
        // While a ball is in flight only the hit state is accepted, so the engine cannot hide the
        // mole before the ball lands; a rejected call also leaves stateTime unchanged.
        if (state == 3 && s != 2) {
            return;
        }

        state = s;
        switch (s) {
            case 0:
                sprite.setVisible(false);
                break;

            case 1:
                sprite.setImage(upImage, upImage.getWidth(), upImage.getHeight());
                sprite.setVisible(true);
                break;

            case 2:
                sprite.setImage(hitImage, hitImage.getWidth(), hitImage.getHeight());
                break;
        }

        stateTime = System.currentTimeMillis();
    }

    public final long getStateTime() {
        return stateTime;
    }

    public final void setPosition(int x, int y) {
        sprite.setPosition(GameCanvas.originX + x, GameCanvas.originY + y);
    }

    public final int getX() {
        return sprite.getX();
    }

    public final int getY() {
        return sprite.getY();
    }

    public final void paint(Graphics g) {
        if (state == 1) {
            // direction starts at -2 and flips on every paint, so an up mole alternates between
            // x+2 and x.
            direction = -direction;
            sprite.setPosition((sprite.getX() + direction), sprite.getY());
        }

        sprite.paint(g);
    }
}
