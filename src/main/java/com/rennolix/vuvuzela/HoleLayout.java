package com.rennolix.vuvuzela;

public final class HoleLayout {

    /**
     * Hole coordinates for the game.
     */
    public static final int[][] HOLE_POSITIONS = new int[][]{
        {0, 8}, {48, 22}, {91, 21}, {0, 52}, {40, 54}, {85, 60},
        {0, 93}, {44, 91}, {75, 83}
    };

    
    /**
     * Utility class should have private constructor.
     */
    private HoleLayout() {
    }
}
