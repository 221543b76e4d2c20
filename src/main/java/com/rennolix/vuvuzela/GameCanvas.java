/*
 * Draws the game and turns key presses and screen taps into throws at the nine holes. The
 * constructor loads the board images and centres the board by setting originX/originY, which Mole
 * and the hole bounds read. It then caches the digit images and starts a GameEngine. On each frame
 * paint() reads the engine and draws the board, the miss mark, the moles, the balls, the score and
 * the energy bar, or a game-over screen once the engine thread has ended. run() repaints every 50
 * ms while running, then stops the sound, shows the result for 2 s, releases key mapping and hands
 * control back to the midlet before dropping the engine.
 */
package com.rennolix.vuvuzela;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennolix.jbf.BaseCanvas;
import com.rennolix.jbf.Framework;
import com.rennolix.jbf.MenuCommand;

import unnamed.KeyMapper;

public final class GameCanvas extends BaseCanvas {

    private GameEngine engine;
    private VMidlet midlet;
    private Image background;
    private Image failedImage;
    private Image arrow;
    /**
     * Images of 0 to 9 rendered in the score font, where the index equals the digit; digits[1]
     * also serves as one energy-bar segment.
     */
    private final Image[] digits;
    /**
     * Per-hole x, y, width and height in screen pixels, built only when the device reports pointer
     * events.
     */
    private int[][] holeBounds;
    /**
     * Top-left corner of the centred background; it is static because Mole.setPosition and
     * GameEngine.buildHoleBounds read it, so it must be set before the engine is built.
     */
    public static int originX;
    public static int originY;

    public GameCanvas(VMidlet midlet) {
        this.midlet = midlet;

        setFullScreenMode(true);

        // register this canvas for key mapping
        KeyMapper.getInstance().register(this);
        
        try {
            background = Image.createImage("/res/image/ingame/bg.jpg");
	    failedImage = Image.createImage("/res/image/ingame/failed.png");
	    arrow = Image.createImage("/res/image/ingame/arrow.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // cache the coordinates
        originX = (getWidth() - background.getWidth()) / 2;
        // Centring offsets; for example, a 320 pixel tall screen and a 208 pixel tall background
        // give originY 56.
        originY = (getHeight() - background.getHeight()) / 2;

        // cache score number images
        digits = new Image[10];
        // Rendered once here so that paint() only has to blit them.
        for (int i = 9; i >= 0; --i) {
            digits[i] = Framework.getInstance().renderText(Integer.toString(i), "sayi");
        }

        // Built after originX/originY are set, because each Mole positions itself from them.
        engine = new GameEngine(getWidth(), getHeight());

        // if the device support pointer events then cache hole coordinates
        // for manipulation
        if (hasPointerEvents()) {
            // Also depends on originX/originY, and on ImageCache already holding the mole images
            // the engine just loaded.
            holeBounds = GameEngine.buildHoleBounds();
        }

        // start the engine        
        engine.start();
    }

    public final void keyPressed(int keyCode) {
        try {
            // Keys pass through KeyMapper. The mapped value -202 ends the game through finish();
            // any other press reaches engine.hit with the raw key code, which ignores keys that
            // are not digits. Exceptions are caught and dropped.
            switch (KeyMapper.getInstance().map(keyCode)) {
                case -202:
                    finish();
                    break;
                default:
                    // digit keys pick a hole
                    engine.hit(keyCode);
            }
        } catch (Exception e) {
        }
    }

    // a tap in the lower right corner leaves the game, other taps throw at a hole
    public final void pointerPressed(int x, int y) {
        // if we click '>' then go back
        if (x >= getWidth() - 25 && y >= getHeight() - 20) {
            // The corner region is the rightmost 25 and bottom 20 pixels; on a 240x320 screen, for
            // example, that is any tap with x of at least 215 and y of at least 300.
            finish();
            return;
        }

        // first look for an already visible mole
        int visibleMole = -1;
        // Hole rectangles may overlap, so an up mole under the tap is preferred over an empty
        // hole. With several matches the lowest index wins, because the loop runs downward and
        // keeps overwriting.
        for (int i = 8; i >= 0; --i) {                        
            if (x >= holeBounds[i][0] &&
                    x <= holeBounds[i][0] + holeBounds[i][2] &&
                    y >= holeBounds[i][1] &&
                    y <= holeBounds[i][1] + holeBounds[i][3] &&
                    engine.moles[i].getState() == 1) {
                visibleMole = i;
            }
        }
        // Adding '1' turns the index into the key code that hit() expects; for example, hole 4
        // becomes '5'.
        if (visibleMole >= 0) {
            // simulate a valid key hit
            engine.hit(visibleMole + '1');
            return;
        }

        // if we can not find any already visible moles
        // then just fire on any available mole
        for (int i = 8; i >= 0; --i) {
            // With no up mole under the tap, the first match going down from hole 8 is used, so a
            // tap on an empty hole costs a life inside hit().
            if (x >= holeBounds[i][0] &&
                    x <= holeBounds[i][0] + holeBounds[i][2] &&
                    y >= holeBounds[i][1] &&
                    y <= holeBounds[i][1] + holeBounds[i][3]) {
                // simulate a valid key hit
                engine.hit(i + '1');
                return;
            }
        }
    }

    public final void paint(Graphics g) {
	if (engine == null) return;

        // Once the engine thread has ended, the image cache is emptied and the game-over picture
        // is drawn centred, with the score and a caption stacked above its bottom edge; finish()
        // follows.
        if (engine.isFinished()) {
            g.setColor(0x00000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            try {
                ImageCache.getInstance().clear();
                Image gameOverImage = Image.createImage("/res/image/ingame/gameover.jpg");
                int x = getWidth() / 2;
                int y = getHeight() / 2;

                g.drawImage(gameOverImage, x, y, Graphics.HCENTER | Graphics.VCENTER);

                // The score's bottom sits one pixel above the picture's bottom edge, and the
                // caption sits directly above the score, raised by the score image's height.
                g.drawImage(
                        Framework.getInstance().renderText(String.valueOf(engine.getScore()),"tombique"),
                        x, y + gameOverImage.getHeight() / 2 - 1, Graphics.BOTTOM | Graphics.HCENTER);

		g.drawImage(
			Framework.getInstance().renderText("YOUR SCORE","10x10"),
			x, y + gameOverImage.getHeight() / 2 - 1 - Framework.getInstance().renderText(String.valueOf(engine.getScore()),"tombique").getHeight(),
			Graphics.BOTTOM | Graphics.HCENTER);
            } catch (IOException e) {
                e.printStackTrace();
            }
            finish();
            return;
        }

        // draw the board
        g.setColor(0x00000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(background, originX, originY, Graphics.LEFT | Graphics.TOP);

	// The miss mark is offset 12 pixels right and 12 down from the hole's layout position.
	if (engine.getLastHole() != -1) {
	    g.drawImage(failedImage, 
		originX + HoleLayout.HOLE_POSITIONS[engine.getLastHole()][0] + 12,
		originY + HoleLayout.HOLE_POSITIONS[engine.getLastHole()][1] + 12,
		Graphics.LEFT | Graphics.TOP);
	}

        // draw the moles
        for (int i = 0; i < engine.moles.length; ++i) {
            engine.moles[i].paint(g);
        }

        // draw moving items (balls)
        for (int i = engine.movingBalls.size() - 1; i >= 0; --i) {
            ((MovingSprite) engine.movingBalls.elementAt(i)).paint(g);
        }

        // draw the score
        String score = Integer.toString(engine.getScore());
        int x = 60;
        // Digits are drawn from right to left, each right-aligned 12 pixels left of the one
        // before; a score of 305 puts 5 at x 60, 0 at 48 and 3 at 36 from originX.
        for (int i = score.length() - 1; i >= 0; --i) {
            int num = Integer.parseInt(score.substring(i, i + 1));
            g.drawImage(digits[num], originX + x, originY + 3, Graphics.RIGHT | Graphics.TOP);
            x -= 12;
        }

        // draw the energy bar
        int barX = 73;
        // Each segment stands for 20/12 lives, rounded down, and segments are placed 4 pixels
        // apart starting at x 73; 20 lives give 12 segments, 10 give 6 and 1 gives none.
        for (int i = (12 * engine.getLives()) / 20; i > 0; --i) {
            g.drawImage(digits[1], originX + barX, originY + 3, Graphics.LEFT | Graphics.TOP);
            barX += 4;
        }

	// draw the arrow
	g.drawImage(arrow, originX + background.getWidth(), originY + background.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
    }

    public final void run() {
        try {
            // The looping sound is started or stopped according to the M1-sound setting before the
            // loop begins.
            if (Framework.getInstance().settings.get("M1-sound").equals("ON")) {
                SoundPlayer.getInstance().start();
            } else {
                SoundPlayer.getInstance().stop();
            }
            // running and paused are inherited fields; this loop only requests repaints, spaced 50
            // ms apart.
            while (running) {
                if (!paused) {
                    repaint();
                }

                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }

            SoundPlayer.getInstance().stop();

            // If lives ran out, one more repaint shows the game-over screen, which is then held
            // for 2 s.
            if (engine.isFinished()) {
                repaint();

                // sleep for a while to let the user see the outcome
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }

            KeyMapper.getInstance().register(null);

            midlet.openPauseMenu();

            // A finished game goes to the TOP:T0 menu command and an abandoned one to VN:M1; the
            // engine's timers are stopped only after that command runs.
            if (engine.isFinished()) {
                Framework.getInstance().execute(new MenuCommand(this, "TOP:T0"));
            } else {
                Framework.getInstance().execute(new MenuCommand(this, "VN:M1"));
            }
            engine.stop();

            // engine is nulled so that any later paint() returns early, and then the midlet drops
            // its references.
            engine = null;
            midlet.destroyGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
