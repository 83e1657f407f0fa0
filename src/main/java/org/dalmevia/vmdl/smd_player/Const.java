/*
 * Shared constants for fonts, colours, file and resource paths, window and graph sizes and
 * parameter limits, plus a helper that loads images and two prebuilt cursors.
 */
package org.dalmevia.vmdl.smd_player;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.ImageIcon;

class Const {

    final static String VERSION_NUMBER = "version number: 2.1d" ;

    final static String FONT_NAME = "SansSerif";
    final static int FONT_SIZE = 10;
    final static int FONT_SIZE_SMALL = 10;
    final static int FONT_SIZE_OFF = 10;
    final static int FONT_SIZE_OFF_NOGR = 10;
    final static int FONT_SIZE_OFF_AVG = 10;

    final static Color LABEL_COLOR = Color.black;

    final static String SAVE_PATH = "Student's Work"; 

    final static String IMAGE_PATH = "org/dalmevia/vmdl/images/";
    final static String ERR_FILE_NAME = "SMDPlayerErrors.txt";
    
    final static String ARGS_PATH = "SMDPlayerClasses/args/";
    final static String ARGS_FILE_NAME = "Args.txt";

    final static short WINDOW_WIDTH = 500;
    final static short SCREEN_SIZE = 250;
    final static short FIELD_HEIGHT = 270; 
    final static short CONTROL_HEIGHT = 175; 
    final static short GRAPH_WIDTH = 250; 
    final static short GRAPH_HEIGHT = 250; 
    final static short GR_WIDTH = 195; 
    final static short PASSWORD_LENGTH = 9;

    final static short MAX_NATOM = 200;
    /**
     * Sets the length of AvgPanel's sum array, and so the most parameters it can average.
     */
    final static short MAX_PARAM_NUMBER = 7;
    
    final static float K_COEF = 1.f/300.f;
    final static float P_COEF = 0.00053418806F; 
    
    /**
     * Builds the icon from the system class loader's resource under IMAGE_PATH, so images must sit
     * on the class path in that folder.
     */
    public static final ImageIcon getImage(String imageName) {
      ImageIcon image = 
           new ImageIcon(ClassLoader.getSystemResource(
                         IMAGE_PATH + imageName));
      return image;
    }
  
   static final Cursor WAIT_CURSOR = new Cursor(Cursor.WAIT_CURSOR); 	
   static final Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR); 	

}
