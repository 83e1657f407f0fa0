/*
 * Shared constants for the simulation's fonts, resource paths, fixed pixel layout sizes,
 * simulation limits and the two cursors. Everything is package-private and static, so other
 * classes in this package read these values directly.
 */
package org.dalmevia.vmdl.smd;

import java.awt.Color;
import java.awt.Cursor;

class Const
{
    static final String  VERSION_NUMBER = "version number: 2.1d";
    static final String  FONT_NAME = "SansSerif";
    static final int     FONT_SIZE = 10;
    
    /**
     * All of these font sizes are currently 10, so changing FONT_SIZE alone leaves the other sizes
     * unchanged.
     */
    static final int     FONT_SIZE_SMALL = 10;
    static final int     FONT_SIZE_OFF   = 10;
    static final int     FONT_SIZE_OFF_NOGR   = 10;
    static final int     FONT_SIZE_OFF_AVG   = 10;
    static final Color   LABEL_COLOR = Color.black;
    
    static final String  SAVE_PATH = "Student's Work";
    
    /**
     * The trailing slash matters, because callers append a bare file name such as "play.gif" and
     * load the result with ClassLoader.getSystemResource.
     */
    static final String  IMAGE_PATH = "org/dalmevia/vmdl/images/";
    static final String  ERR_FILE_NAME = "SMDErrors.txt";
    
    static final String  ARGS_PATH = "SMDClasses/args/";
    static final String  ARGS_FILE_NAME = "Args.txt";
    
    static final short   WINDOW_WIDTH  = 500;
    /**
     * ControlPanel divides this by the box height to get the magnification, so it also sets the
     * scale of the drawing.
     */
    static final short   SCREEN_SIZE   = 250;
    static final short   FIELD_HEIGHT  = 270;
    static final short   CONTROL_HEIGHT = 166;
    static final short   GRAPH_WIDTH   = 250;
    static final short   GRAPH_HEIGHT  = 250;
    static final short   NDIM = 2;
    static final short   NUMBER_ATOM = 12;
    static final short   GR_WIDTH = 200;
    static final float   DELTA_T   = .002f;
    static final short   MAX_NATOM  = 200;
    
    static final int     MAX_KINE  = 100;
    
    static final byte    PARAM_NUMBER = 7;
    
    static final short   K_COEF = 300;
    static final short   P_COEF = 1872;
    
    /**
     * Each cursor is built once here and shared by every class that sets a wait or default cursor.
     */
    static final Cursor  WAIT_CURSOR = new Cursor(Cursor.WAIT_CURSOR);
    static final Cursor  DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
}
