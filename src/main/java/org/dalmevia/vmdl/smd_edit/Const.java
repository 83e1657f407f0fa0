/*
 * Shared constants for the editing package: font name and sizes, label colour, window and panel
 * dimensions in pixels, and size limits.
 */
package org.dalmevia.vmdl.smd_edit;

import java.awt.Color;

class Const {
static final String FONT_NAME = "SansSerif";  
static final int FONT_SIZE = 12;  
static final int FONT_SIZE_SMALL = 10;  
static final int FONT_SIZE_OFF = 11;
static final int FONT_SIZE_OFF_NOGR = 12;
static final java.awt.Color LABEL_COLOR = Color.black;
   /**
    * EditText uses this as the width of its dialog and panel.
    */
   static final short  WINDOW_WIDTH = 500;
  static final short  SCREEN_SIZE = 250;
  static final  short  FIELD_HEIGHT = 270;
    static final short  CONTROL_HEIGHT = 190;
   static final short  GRAPH_WIDTH = 250;// Graph window width
   static final short  GRAPH_HEIGHT = 250;// Graph window height
   static final short  GR_WIDTH = 200;
   static final short PASSWORD_LENGTH = 9;
   static final short MAX_NATOM=200;
}
