/*
 * Runs the game logic on its own thread. Every 50 ms the loop clears an old miss mark, advances
 * the flying balls and may raise a mole. It also hides moles that timed out, each costing a life,
 * or were hit, each scoring 100, and sets the sound volume from the number of active moles. Three
 * timers raise the level, shorten the mole timeout and add a point per tick. hit() turns a digit
 * key into a thrown ball or a lost life; it shares the engine lock with the hide loop and
 * addScore. When lives reach zero the game stops and the last and top scores are saved.
 */
package com.rennolix.vuvuzela;

import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import com.rennolix.jbf.Framework;

public final class GameEngine implements Runnable {

    private static Random random = new Random();
    private int width;
    private int height;
    private boolean running;
    private boolean paused;
    private Thread thread;
    private int lives;
    private int score;
    private int ticks;
    /**
     * Counts moles that are up, under a ball or hit and not yet hidden; run() raises a new mole
     * only while this is below level.
     */
    private int activeMoles;
    private int level;
    /**
     * Milliseconds a mole may stay up before it can be hidden at the cost of one life;
     * CountdownTask lowers it.
     */
    private int moleTimeout; // 2000    
    private int lastHole;
    public Mole[] moles;
    private Timer tickTimer;
    private Timer levelTimer;
    private Timer countdownTimer;
    /**
     * Balls in flight: hit() appends them and ThrownBall.onArrive removes them. run() walks the
     * list from the end, so a ball can remove itself during update without another being skipped.
     */
    public Vector movingBalls;
    /**
     * Time of the last recorded miss; run() clears the miss mark once more than 500 ms have
     * passed.
     */
    private long lastMissMillis;
    private final Image ballImage;

    public GameEngine(int width, int height) {
        this.width = width;
        this.height = height;
        running = true;
        paused = false;
        lives = 20;
        activeMoles = 0;
        level = 1;
        score = 0;
        ticks = 0;
        moleTimeout = 2000;
        lastHole = -1;
        lastMissMillis = 0;

        moles = new Mole[HoleLayout.HOLE_POSITIONS.length];

        ballImage = ImageCache.getInstance().load("/res/image/ingame/ball.png");
        
        for (int i = moles.length - 1;
                i >= 0;
                i--) {
            // state images
            Image up = ImageCache.getInstance().load("/res/image/ingame/" + (i + 1) + ".png");
            Image hit = ImageCache.getInstance().load("/res/image/ingame/ah" + ((i % 3) + 1) + ".png");
                        
            moles[i] = new Mole(up, hit);
            
            moles[i].setPosition(HoleLayout.HOLE_POSITIONS[i][0], HoleLayout.HOLE_POSITIONS[i][1]);
        }
        
        levelTimer = new Timer();
        countdownTimer = new Timer();
        tickTimer = new Timer();
        movingBalls = new Vector();
    }

    /**
     * True with the given percent chance; roll(90) is true for 90 of the 100 values 0 to 99.
     */
    private static boolean roll(int chance) {
        return random.nextInt(100) < chance;
    }

    public final void start() {
        thread = new Thread(this);
        thread.start();
        
        // The level rises every 10 s, the timeout shrinks every 4 s after a 4 s delay, and ticks
        // fire every 100 ms from the start.
        levelTimer.schedule(new LevelTask(this), 10000L, 10000L);
        countdownTimer.schedule(new CountdownTask(this), 4000L, 4000L);
        tickTimer.schedule(new TickTask(this), 0L, 100L);        
    }

    /**
     * Cancels the three timers and lets the run loop end at its next check; isFinished reports
     * true only after the thread actually exits.
     */
    public final void stop() {
        tickTimer.cancel();
        levelTimer.cancel();
        countdownTimer.cancel();
        running = false;
    }

    public final boolean isFinished() {
        // start() must have run first, because thread is null until then.
        return !thread.isAlive();
    }

    public final int getLastHole() {
        return lastHole;
    }

    /**
     * Records the hole of a failed throw for the miss mark; -1 clears the mark without touching
     * the timestamp.
     */
    private void markMiss(int hole) {
        lastHole = hole;
        if (hole != -1) {
            lastMissMillis = System.currentTimeMillis();
        }
    }

    public final int getLives() {
        return lives;
    }

    public final int getScore() {
        return score;
    }

    public final int getLevel() {
        return level;
    }

    public static int[][] buildHoleBounds() {
        // Rectangles come from each hole's layout position plus originX/originY and the size of
        // its up image, so the canvas origin must be set first.
        int[][] holeBounds = new int[9][4];

        for (int i = holeBounds.length - 1; i >= 0; --i) {
            int[] bound = new int[4];
            bound[0] = GameCanvas.originX + HoleLayout.HOLE_POSITIONS[i][0];
            bound[1] = GameCanvas.originY + HoleLayout.HOLE_POSITIONS[i][1];
            bound[2] = ImageCache.getInstance().load("/res/image/ingame/" + (i + 1) + ".png").getWidth();
            bound[3] = ImageCache.getInstance().load("/res/image/ingame/" + (i + 1) + ".png").getHeight();

            holeBounds[i] = bound;
        }
        
        return holeBounds;
    }

    /**
     * Synchronized with the hide loop in run(), so a mole cannot be hidden between the state check
     * and the state change.
     */
    public final synchronized void hit(int keyCode) {
        // is valid hit?
        if (keyCode < Canvas.KEY_NUM1 || keyCode > Canvas.KEY_NUM9) {
            return;
        }
        
        // unmark the last miss
        markMiss(-1);
        
        // KEY_NUM1 to KEY_NUM9 map to holes 0 to 8, so KEY_NUM5 gives hole 4; MIDP defines these
        // codes as the characters '1' to '9'.
        int holeNum = keyCode - Canvas.KEY_NUM1;
        
        switch (moles[holeNum].getState()) {
            // An up mole gets a ball thrown from the bottom centre of the screen and is held in
            // state 3 until the ball lands.
            case 1:
                MovingSprite ball =
                        new ThrownBall(this, ballImage, width / 2, height, holeNum);
                moles[holeNum].setState((byte) 3);
                ball.setTarget(moles[holeNum].getX(), moles[holeNum].getY());
                movingBalls.addElement(ball);
                break;
                
            // A throw at an empty hole marks it as missed and costs a life; states 2 and 3 are
            // ignored.
            case 0:
                markMiss(holeNum);
                lives--;
                break;
        }
    }

    public final void run() {
        while (running) {
            // clear the missed hole mark after 500 ms
            if (500 < System.currentTimeMillis() - lastMissMillis) {
                markMiss(-1);
            }

            // update the moving ball animations
            for (int i = movingBalls.size() - 1; i >= 0; i--) {
                ((MovingSprite) movingBalls.elementAt(i)).update();
            }
            
            // create new moles
            if (activeMoles < level && !roll(90)) {
                // A mole rises on about 10% of loops, when roll(90) fails, while fewer than level
                // moles are active. The do loop draws random holes until it finds an empty one,
                // and one always exists because level stops at 4 of the nine holes.
                int moleNum;
                do {
                    moleNum = random.nextInt(9);
                } while (moles[moleNum].getState() != 0);

                // if consecutive mole is the same hole then unmark
                if (lastHole == moleNum) {
                    markMiss(-1);
                }
                moles[moleNum].setState((byte) 1);
                activeMoles++;
            }
            
            // hide moles that stayed up too long or were hit a moment ago
            synchronized (this) {
                for (int i = 8; i >= 0; i--) {
                    Mole mole = moles[i];
                    // An up mole past moleTimeout has an even chance of hiding on each loop and
                    // costs a life when it does; with a 2000 ms timeout it becomes eligible 2 s
                    // after rising.
                    if (mole.getState() == 1 &&
                            moleTimeout < System.currentTimeMillis() - mole.getStateTime() &&
                            roll(50)) {
                        mole.setState((byte) 0);
                        activeMoles--;

                        lives--;
                    }
                    // A hit mole shows its hit image for more than 250 ms before it is hidden and
                    // 100 points are added.
                    if (mole.getState() == 2 &&
                            250 < System.currentTimeMillis() - mole.getStateTime()) {
                        mole.setState((byte) 0);
                        activeMoles--;
                    
                        score += 100;
                    }
                }
            }
            
            // increase the sound in accordance with the number of active moles
            SoundPlayer.getInstance().setVolume((activeMoles * 100) / 4);
            
            // Game over: the timers stop, the sound is muted, the last score is saved and the top
            // score is replaced when beaten; a missing or unparsable top record is treated as
            // beaten.
            if (lives <= 0) {
                stop();
                SoundPlayer.getInstance().setVolume(0);

                Framework.getInstance().records.put("score:mylast",Integer.toString(score));
                
                try {
                    int topScore = Integer.parseInt(Framework.getInstance().records.get("score:mytop"));
                    if (topScore < score) {
                        Framework.getInstance().records.put("score:mytop",Integer.toString(score));
                    }
                } catch(Exception e) {
                    Framework.getInstance().records.put("score:mytop",Integer.toString(score));
                }
                running = false;
            }
            
            try {
                Thread.sleep(50);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    }

    static int bumpLevel(GameEngine engine) {
        // Runs on the LevelTask timer thread and returns the new level, so the task can stop at 4.
        return ++engine.level;
    }

    static int reduceMoleTimeout(GameEngine engine, int timeoutInMsec) {
        return engine.moleTimeout -= timeoutInMsec;
    }

    static int getMoleTimeout(GameEngine engine) {
        return engine.moleTimeout;
    }

    static int bumpTicks(GameEngine engine) {
        // Returns the count from before the increment.
        return engine.ticks++;
    }

    static int addScore(GameEngine engine, int score) {
        // Locks the engine so that timer points and the 100-point hits added inside run() cannot
        // overwrite each other.
        synchronized (engine) {
            return engine.score += score;
        }
    }
}
