/*
 * Fixed pixel offsets of nine holes, indexed 0 to 8, relative to the background's top-left corner.
 */
package com.rennolix.vuvuzela;

public final class PositionTable {
    private PositionTable() {
    }

    public final static int[][] positions = {
            {0, 17},
            {68, 28},
            {122, 24},
            {0, 77},
            {56, 61},
            {113, 84},
            {0, 128},
            {56, 128},
            {102, 119},
    };
}
