package com.rennolix.vuvuzela;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class MovingSprite {
    private int targetX;
    private int targetY;
    private Sprite sprite;
    private int frame;
    private int posX;
    private int posY;


    public MovingSprite(Image image, int x, int y) {
        this.posX = x;
        this.posY = y;
        this.sprite = new Sprite(image, 32, 32);
        this.sprite.setPosition(x, y);
        this.frame = 1;
    }


    public final void setTarget(int x, int y) {
        this.targetX = x;
        this.targetY = y;
    }


    public abstract void onArrive();


    public final void update() {
        if (this.frame > 5) {
            onArrive();
            return;
        }

        // Step is a sixth of the distance from the start point, since posX never changes; five
        // steps cover 5/6, e.g. 0 to 60 stops at 50.
        int deltaX = (this.targetX - this.posX) / 6;
        int deltaY = (this.targetY - this.posY) / 6;
        this.sprite.move(deltaX,deltaY);
        // Frames 1..5 show cells 0,1,1,2,2, so the image needs three 32x32 cells.
        this.sprite.setFrame(this.frame / 2);
        this.frame++;
    }


    public final void draw(Graphics g) {
        this.sprite.paint(g);
    }
}
