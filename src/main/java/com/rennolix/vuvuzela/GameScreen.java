/*
 * Runs one game round on a full-screen canvas: it loads the board images, pre-renders digit
 * images, centers the board and starts a GameEngine. Key codes, and pointer taps turned into
 * digit-key codes, go to the engine's hit method. The run loop repaints every 50 ms until the
 * inherited running flag clears. It then shows the game-over frame, stops the sound and the
 * engine, and hands control to the midlet's menus. paint reads the engine's slots, moving sprites,
 * score and level each frame, and draws nothing once game is null.
 */
package com.rennolix.vuvuzela;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennolix.jbf.BaseCanvas;
import com.rennolix.jbf.Framework;
import com.rennolix.jbf.MenuCommand;

import unnamed.KeyMapper;

public final class GameScreen extends BaseCanvas {
    private GameEngine game;
    private Image background;
    private Image failedImage;
    private Image arrowImage;
    private final Image[] digitImages;
    private VMidlet midlet;
    private int[][] buttonBounds;
    /**
     * Top-left corner of the centered background, shared by every instance; negative when the
     * screen is smaller than the image.
     */
    public static int offsetX;
    public static int offsetY;


    public GameScreen(VMidlet midlet) {
        this.midlet = midlet;

        setFullScreenMode(true);
        KeyMapper.getInstance().register(this);

        try {
            this.background = Image.createImage("/res/image/ingame/bg.jpg");
            failedImage = Image.createImage("/res/image/ingame/failed.png");
            arrowImage = Image.createImage("/res/image/ingame/arrow.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The offsets are computed after loading because they depend on the background's size.
        offsetX = (getWidth() - this.background.getWidth()) / 2;
        offsetY = (getHeight() - this.background.getHeight()) / 2;

        // One image per decimal digit, indexed by its value, so paint can draw a score without
        // rendering text each frame.
        this.digitImages = new Image[10];
        for (int i = 9; i >= 0; i--) {
            this.digitImages[i] = Framework.getInstance().renderText(Integer.toString(i), "sayi");
        }

        this.game = new GameEngine(getWidth(), getHeight());
        // buttonBounds exists only on pointer devices, and pointerPressed reads it unguarded.
        if (hasPointerEvents()) {
            buttonBounds = GameEngine.buildHoleBounds();
        }
        game.start();
    }

    // ------------------- events

    public final void keyPressed(int keyCode) {

        try {

            // A mapped code of -202 ends the game; any other key goes to the engine with its raw
            // code, not the mapped one.
            switch (KeyMapper.getInstance().map(keyCode)) {
                case -202:
                    finish();
                    return;
                // else fall back to key events

                default:
                    this.game.hit(keyCode);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A tap in the rightmost 25 px of the bottom 20 px exits; otherwise the tap picks a hole.
     */
    public final void pointerPressed(int x, int y) {
        // check for exit (soft right button)

        if (x >= getWidth() - 25 && y >= getHeight() - 20) {
            finish();
            return;
        }

        // check for an active slot under the pointer
        int n = -1;

        // This pass favors a hole whose slot is in state 1. Because it scans downward, n ends as
        // the lowest such index.
        for (int i = 8; i >= 0; i--) {
            if ((x >= this.buttonBounds[i][0]) && (x <= this.buttonBounds[i][0] + this.buttonBounds[i][2])
                    && (y >= this.buttonBounds[i][1]) && (y <= this.buttonBounds[i][1] + this.buttonBounds[i][3])) {
                if (this.game.moles[i].getState() == 1) {
                    n = i;
                }
            }
        }

        if (n >= 0) {
            // '1' + n is the character code of the matching number key, so index 0 sends '1' and
            // index 8 sends '9', the same as keyPressed would.
            this.game.hit('1' + n);
            return;
        }

        // check for pseudo buttons
        for (int i = 8; i >= 0; i--) {
            // If no active slot matches, the highest-index hole under the pointer is hit.
            if ((x >= this.buttonBounds[i][0]) && (x <= this.buttonBounds[i][0] + this.buttonBounds[i][2])
                    && (y >= this.buttonBounds[i][1]) && (y <= this.buttonBounds[i][1] + this.buttonBounds[i][3])) {

                this.game.hit('1' + i);
                return;
            }
        }
    }

    // ------------------- rendering

    public final void paint(Graphics g) {
        if (game == null)
        {
            return;
        }
        // The game-over screen draws the image centered, with "YOUR SCORE" just below it and the
        // score below that, then calls finish.
        if (this.game.isFinished())
        {

            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());

            try {
                ImageCache.getInstance().clear();
                Image img = Image.createImage("/res/image/ingame/gameover.jpg");
                g.drawImage(img, (getWidth()/ 2), (getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(Framework.getInstance().renderText("YOUR SCORE", "10x10"),getWidth() / 2, ((getHeight() / 2)+(img.getHeight()/2))+1,Graphics.TOP | Graphics.HCENTER);
                g.drawImage(Framework.getInstance().renderText(String.valueOf(game.getScore()), "tombique"),getWidth() / 2, ((getHeight() / 2)+(img.getHeight()/2)+(Framework.getInstance().renderText("YOUR SCORE","10x10").getHeight()))+1,Graphics.TOP | Graphics.HCENTER);
            } catch (IOException e) {
                e.printStackTrace();
            }
            finish();
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // background
        g.drawImage(this.background, offsetX, offsetY, Graphics.LEFT | Graphics.TOP);
        // failed marker
        if (this.game.getLastHole() != -1) {
            g.drawImage(this.failedImage, offsetX
                    + PositionTable.positions[game.getLastHole()][0] + 14, offsetY
                    + PositionTable.positions[game.getLastHole()][1] + 14,
                    Graphics.LEFT | Graphics.TOP);
        }
        // slots
        for (int i = 0; i < this.game.moles.length; ++i) {
            this.game.moles[i].paint(g);
        }
        // moving sprites
        for (int i = this.game.movingBalls.size() - 1; i >= 0; --i) {
            ((MovingSprite) this.game.movingBalls.elementAt(i)).paint(g);
        }

        // Digits are drawn right to left, right-aligned from x=77 in 12 px steps, so score 305
        // puts 5 at 77, 0 at 65 and 3 at 53.
        String score = Integer.toString(this.game.getScore());
        int imgX = 77;
        int nextDigit;

        for (int i = score.length() - 1; i >= 0; --i) {
            nextDigit = Integer.parseInt(score.substring(i, i + 1));
            g.drawImage(this.digitImages[nextDigit],
                    offsetX + imgX,
                    offsetY + 6,
                    Graphics.TOP | Graphics.RIGHT);
            imgX -= 12;
        }

        imgX = 104;

        // The level bar draws 15*level/20 copies of the "1" image 4 px apart from x=104, with
        // integer division, so level 4 gives 3 marks at 104, 108 and 112.
        for (nextDigit = (15 * game.getLevel() / 20); nextDigit > 0; --nextDigit) {
            g.drawImage(this.digitImages[1], offsetX + imgX, offsetY + 6,
                    Graphics.LEFT | Graphics.TOP);
            imgX += 4;
        }

        // arrow in the bottom right corner of the background
        g.drawImage(this.arrowImage, offsetX + this.background.getWidth(), offsetY + this.background.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
    }

    // ------------------- thread

    public final void run() {
        try {
            // start or stop the sound according to the setting
            if (Framework.getInstance().settings.get("M1-sound").equals("ON")) {
                SoundPlayer.getInstance().start();
            } else {
                SoundPlayer.getInstance().stop();
            }

            // main loop
            while (running) {
                // While paused the loop keeps sleeping but skips repaint.
                if (!paused) {
                    repaint();
                }

                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }


            }
            SoundPlayer.getInstance().stop();

            // show the game over screen
            if (this.game.isFinished()) {
                // The thread sleeps 2 s after this repaint so the game-over frame stays on screen
                // before the menus replace it.
                repaint();

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }

            this.game.stop();
            // unregister listener
            KeyMapper.getInstance().register(null);

            // show and activate pause screen
            this.midlet.openPauseMenu();

            // A finished game opens the "TOP:T0" command, and an interrupted one opens "VN:M1".
            if (this.game.isFinished()) {
                Framework.getInstance().execute(new MenuCommand(this, "TOP:T0"));
            } else {
                Framework.getInstance().execute(new MenuCommand(this, "VN:M1"));
            }
            // game is cleared before destroyGame so any later paint returns at its null check.
            game = null;
            this.midlet.destroyGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
