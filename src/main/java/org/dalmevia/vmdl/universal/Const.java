/*
 * Shared constants: MAX_DOUBLE_H marks energies and cell times in the collision code, and bubble
 * returns MAX_ADDR when the list head is unchanged. COLL_LIST_LENGTH sizes the collision cell
 * pool, and MAX_PARAM_NUMBER >> 1 gives the number of coordinate rows in Burning.
 */
package org.dalmevia.vmdl.universal;

class Const {
    static final double MAX_DOUBLE = Double.MAX_VALUE;
    static final double MAX_DOUBLE_H = MAX_DOUBLE / 2;
    static final int MAX_ADDR = 10276700;
    static final short MAX_PARAM_NUMBER = 6;
    static final int COLL_LIST_LENGTH = 50000;
    static final int MAX_CELLS_IN_ROW = 100;
    static final int SCREEN_SIZE = 435;
    static final int WINDOW_WIDTH = 650;
    static final int CONTROL_PANEL_WIDTH = 200;
    static final int CONTROL_PANEL_HEIGHT = 180;
    static final int GRAPH_WIDTH = 200;
    static final int GRAPH_HEIGHT = 255;
    static final int GR_WIDTH = 150;

    static final public boolean CHANGE_BACKGROUND_COLOR = false;
    static final public boolean EXTENDED_PARAMETERS = true;
}
