/*
 * Plays the game through its MIDlet in a headless emulator and checks the menu, scoring, lives,
 * levels, taps, miss marks, game-over records and sound. The emulator starts once and the test
 * waits for menu M1. Each test then starts a game with play() and reads the engine's and the
 * MIDlet's private fields by reflection. After each test the sound setting goes to OFF, any
 * running game is left with key code -7, and the table T0 goes back to M1, so the next test begins
 * at M1. The waits poll every 5 ms for up to 8 seconds.
 */
package com.rennolix.vuvuzela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.rennolix.jbf.Framework;

/**
 * What the game does, played through the MIDlet in the emulator without a window.
 */
public class VMidletTest {

    private static MIDlet midlet;

    interface Condition {
        boolean holds() throws Exception;
    }

    @BeforeClass
    public static void startEmulator() throws Exception {
        // "--rms memory" keeps record stores in memory, so stored scores and settings start empty
        // on each run. "--appclassloader system" loads the game through the system class loader,
        // so the test and the game share one copy of Framework and SoundPlayer and their
        // singletons.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", VMidlet.class.getName()});
        midlet = MIDletBridge.getCurrentMIDlet();
        waitFor("menu M1", () -> current() instanceof List);
    }

    @After
    public void backToMenu() throws Exception {
        // Writing the stored setting does not relabel the menu item. The sound test checks this
        // stored value and not the label.
        Framework.getInstance().settings.put("M1-sound", "OFF");
        // -7 is the host's right soft key, which the game takes as the way out to M1.
        if (current() instanceof GameCanvas) {
            ((GameCanvas) current()).keyPressed(-7);
        }
        ended();
        // A game over leaves table T0 showing. Framework.commandAction goes to M1 for any screen
        // other than the menu, so a null command is enough here.
        if (current() instanceof Form) {
            Framework.getInstance().commandAction(null, current());
        }
        waitFor("menu M1", () -> current() instanceof List);
    }

    /** Waits for the game thread to drop the game and for the screens it asked for to show. */
    static void ended() throws Exception {
        // The MIDlet's "game" field must be declared on VMidlet itself, because getDeclaredField
        // does not search superclasses.
        waitFor("the game to end", () -> field(midlet, "game") == null);
        boolean[] shown = {false};
        // callSerially runs after the display events already queued, so any setCurrent the game
        // asked for has taken effect by the time the flag is set.
        Display.getDisplay(midlet).callSerially(() -> shown[0] = true);
        waitFor("the display", () -> shown[0]);
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // The condition is checked before any sleep, so a condition that already holds returns at
        // once. Past the deadline the assertion fails with "waited for" and the given text.
        for (long end = System.currentTimeMillis() + 8000; !condition.holds(); Thread.sleep(5)) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
        }
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void choose(int item) {
        List menu = (List) current();
        // Framework reads getSelectedIndex. Item 0 builds the game, shows its canvas and starts
        // its thread; item 1 switches "M1-sound" between ON and OFF and redraws the menu.
        menu.setSelectedIndex(item, true);
        Framework.getInstance().commandAction(List.SELECT_COMMAND, menu);
    }

    static GameCanvas play() throws Exception {
        choose(0);
        waitFor("the game screen", () -> current() instanceof GameCanvas);
        return (GameCanvas) current();
    }

    static GameEngine engine(GameCanvas canvas) throws Exception {
        return (GameEngine) field(canvas, "engine");
    }

    /** The hole of the first mole that comes up. */
    static int upMole(GameEngine engine) throws Exception {
        // The hole is held in a one-element array so the lambda can write to it. The loop keeps
        // the last hole found, so the highest-numbered up mole wins. Once set, the hole stays set
        // on later polls.
        int[] hole = {-1};
        waitFor("a mole up", () -> {
            for (int i = 0; i < 9; i++) {
                if (engine.moles[i].getState() == 1) {
                    hole[0] = i;
                }
            }
            return hole[0] >= 0;
        });
        return hole[0];
    }

    static int emptyHole(GameEngine engine) {
        // There is no bound, so the caller must make sure some mole is in state 0. The lowest such
        // hole is returned.
        for (int i = 0; ; i++) {
            if (engine.moles[i].getState() == 0) {
                return i;
            }
        }
    }

    static int active(GameEngine engine) {
        int count = 0;
        for (int i = 0; i < 9; i++) {
            // Every state other than 0 counts, including a hit mole and one with a ball on its
            // way.
            count += engine.moles[i].getState() == 0 ? 0 : 1;
        }
        return count;
    }

    static GameEngine loseAllLives(GameCanvas canvas) throws Exception {
        GameEngine engine = engine(canvas);
        while (engine.getLives() > 0) {
            // '1' + hole gives the key codes '1' to '9' for holes 0 to 8. Each press on an empty
            // hole costs one life, so 20 lives take 20 presses.
            canvas.keyPressed('1' + emptyHole(engine));
        }
        waitFor("the engine to finish", engine::isFinished);
        return engine;
    }

    static String table(int row) {
        // Row 0 is the TOP line and row 1 the LAST line. The trim drops the "\n" that follows the
        // top score.
        return ((StringItem) ((Form) current()).get(row)).getText().trim();
    }

    static void whenRepainted(Mole mole) throws Exception {
        int x = mole.getX();
        // The wait ends once the mole has changed position or is no longer up.
        waitFor("a repaint", () -> mole.getState() != 1 || mole.getX() != x);
    }

    @Test
    public void startShowsMenuM1() {
        List menu = (List) current();
        assertEquals("M1", menu.getTitle());
        assertEquals("Play", menu.getString(0));
    }

    @Test
    public void playShowsTheBoardWithMolesAndTickingScore() throws Exception {
        GameCanvas canvas = play();
        GameEngine engine = engine(canvas);
        // The canvas is painted once into an offscreen image of its own size, which runs paint
        // without a window.
        canvas.paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
        assertEquals(20, engine.getLives());
        assertEquals(1, engine.getLevel());
        whenRepainted(engine.moles[upMole(engine)]);
        int score = engine.getScore();
        Thread.sleep(1000);
        int gained = engine.getScore() - score;
        // One second at ten points a second gives 10. The range 7 to 13 allows for timer jitter.
        assertTrue("ten points a second, got " + gained, gained >= 7 && gained <= 13);
    }

    @Test
    public void levelRisesToFourAndTimeoutFallsTo500() throws Exception {
        GameEngine engine = engine(play());
        Timer timer = new Timer();
        // Both tasks run every 5 ms, about a hundred times each in 500 ms. The test expects the
        // level to stay at 4 and the timeout at 500 after that.
        timer.schedule(new LevelTask(engine), 0, 5);
        timer.schedule(new CountdownTask(engine), 0, 5);
        Thread.sleep(500);
        timer.cancel();
        assertEquals(4, engine.getLevel());
        assertEquals(500, GameEngine.getMoleTimeout(engine));
    }

    @Test
    public void keyThrowsABallAtAnUpMoleWhichEarns100() throws Exception {
        GameCanvas canvas = play();
        GameEngine engine = engine(canvas);
        int hole = upMole(engine);
        Mole mole = engine.moles[hole];
        int score = engine.getScore();
        canvas.keyPressed('1' + hole);
        // State 3 means a ball is on its way, 2 shows the hit image, and 0 is hidden.
        assertEquals(3, mole.getState());
        assertEquals(1, engine.movingBalls.size());
        waitFor("the hit image", () -> mole.getState() == 2);
        long hitAt = System.currentTimeMillis();
        waitFor("the mole to hide", () -> mole.getState() == 0);
        assertTrue(System.currentTimeMillis() - hitAt >= 200);
        // Points keep ticking during the wait, so the check is at least 100 and not exactly 100.
        assertTrue(engine.getScore() >= score + 100);
    }

    @Test
    public void tapOnAnUpMoleThrowsABall() throws Exception {
        GameCanvas canvas = play();
        GameEngine engine = engine(canvas);
        int hole = upMole(engine);
        int[] bounds = GameEngine.buildHoleBounds()[hole];
        // Each bounds entry is x, y, width and height, so this taps the centre of the hole.
        canvas.pointerPressed(bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2);
        assertEquals(3, engine.moles[hole].getState());
    }

    @Test
    public void tapRules() throws Exception {
        GameCanvas canvas = play();
        GameEngine engine = engine(canvas);
        int[][] bounds = GameEngine.buildHoleBounds();
        // no hole under the tap: nothing happens
        canvas.pointerPressed(bounds[2][0] + bounds[2][2] + 5, 0);
        assertEquals(20, engine.getLives());
        assertEquals(-1, engine.getLastHole());
        // where holes 1 and 4 overlap, the up mole of hole 1 wins over the empty hole 4
        waitFor("holes 1 and 4 empty", () -> engine.moles[1].getState() == 0 && engine.moles[4].getState() == 0);
        engine.moles[1].setState((byte) 1);
        int lives = engine.getLives();
        // Hole 1's left edge and hole 4's top edge meet inside the area the two holes share.
        canvas.pointerPressed(bounds[1][0], bounds[4][1]);
        assertEquals(3, engine.moles[1].getState());
        assertEquals(lives, engine.getLives());
        // on an empty hole, the tap misses
        int hole = emptyHole(engine);
        canvas.pointerPressed(bounds[hole][0] + bounds[hole][2] / 2, bounds[hole][1] + bounds[hole][3] / 2);
        assertEquals(lives - 1, engine.getLives());
        assertEquals(hole, engine.getLastHole());
    }

    @Test
    public void keyOnAnEmptyHoleCostsALifeAndShowsTheMissMarkFor500ms() throws Exception {
        GameCanvas canvas = play();
        GameEngine engine = engine(canvas);
        // with one mole up at level 1 no other comes up, so nothing else clears the mark
        upMole(engine);
        int hole = emptyHole(engine);
        canvas.keyPressed('1' + hole);
        long missedAt = System.currentTimeMillis();
        assertEquals(19, engine.getLives());
        assertEquals(hole, engine.getLastHole());
        waitFor("the miss mark to clear", () -> engine.getLastHole() == -1);
        long shown = System.currentTimeMillis() - missedAt;
        // The 450 ms lower bound leaves slack below 500 ms for polling and timing.
        assertTrue("shown for " + shown + " ms", shown >= 450 && shown < 1000);
        // '0' maps to no hole, so the lives stay at 19.
        canvas.keyPressed('0');
        assertEquals(19, engine.getLives());
    }

    @Test
    public void moleLeftUpPastItsTimeHidesAndCostsALife() throws Exception {
        GameEngine engine = engine(play());
        Mole mole = engine.moles[upMole(engine)];
        long upAt = System.currentTimeMillis();
        waitFor("the mole to hide", () -> mole.getState() == 0);
        // A mole that is left alone stays up for at least 1900 ms.
        assertTrue(System.currentTimeMillis() - upAt >= 1900);
        assertTrue(engine.getLives() < 20);
    }

    @Test
    public void rightSoftKeyOrCornerTapLeavesToMenuM1() throws Exception {
        play().keyPressed(-7);
        ended();
        assertEquals("M1", current().getTitle());
        GameCanvas canvas = play();
        // The bottom-right pixel is the corner tap that leaves the game.
        canvas.pointerPressed(canvas.getWidth() - 1, canvas.getHeight() - 1);
        ended();
        assertEquals("M1", current().getTitle());
    }

    @Test
    public void gameOverStoresTheScoreAndShowsTheTopScores() throws Exception {
        // A top score of "0" means any score reached becomes the new top.
        Framework.getInstance().records.put("score:mytop", "0");
        GameCanvas canvas = play();
        int score = loseAllLives(canvas).getScore();
        assertEquals(Integer.toString(score), Framework.getInstance().records.get("score:mylast"));
        assertEquals(Integer.toString(score), Framework.getInstance().records.get("score:mytop"));
        Thread.sleep(1000);
        // For at least a second after game over the canvas stays shown, before T0 replaces it.
        assertTrue("the game-over screen holds", current() == canvas);
        waitFor("table T0", () -> current() instanceof Form);
        assertEquals("T0", current().getTitle());
        assertEquals("TOP " + score, table(0));
        assertEquals("LAST " + score, table(1));
    }

    @Test
    public void aLowerScoreKeepsTheTopScore() throws Exception {
        // 999999 is far above any score this game reaches, so the top score must stay unchanged.
        Framework.getInstance().records.put("score:mytop", "999999");
        loseAllLives(play());
        assertEquals("999999", Framework.getInstance().records.get("score:mytop"));
    }

    @Test
    public void soundOnLoopsTheClipWithVolumeFollowingTheMoles() throws Exception {
        assertEquals("OFF", Framework.getInstance().settings.get("M1-sound"));
        choose(1);
        assertEquals("ON", Framework.getInstance().settings.get("M1-sound"));
        GameCanvas canvas = play();
        GameEngine engine = engine(canvas);
        SoundPlayer sound = SoundPlayer.getInstance();
        // SoundPlayer sets "volume" only once its clip is playing. Manager's player is its own
        // VolumeControl.
        waitFor("the clip", () -> field(sound, "volume") != null);
        VolumeControl volume = (VolumeControl) field(sound, "volume");
        LevelTask level = new LevelTask(engine);
        // Two runs raise the level, so that more than one mole can be up at once.
        level.run();
        level.run();
        int hole = upMole(engine);
        waitFor("25 per mole", () -> {
            int moles = active(engine);
            // The count is read a second time, so that a mole coming up or going down during the
            // check cannot give a false match.
            return moles > 1 && volume.getLevel() == 25 * moles && active(engine) == moles;
        });
        whenRepainted(engine.moles[hole]);
        canvas.keyPressed('1' + upMole(engine));
        assertEquals(1, engine.movingBalls.size());
        canvas.keyPressed(-7);
        waitFor("menu M1", () -> current() instanceof List);
        assertNull(field(sound, "player"));
        choose(1);
        assertEquals("OFF", Framework.getInstance().settings.get("M1-sound"));
        play();
        // The 200 ms gives a player time to appear if the OFF setting were ignored.
        Thread.sleep(200);
        assertNull(field(SoundPlayer.getInstance(), "player"));
    }
}
