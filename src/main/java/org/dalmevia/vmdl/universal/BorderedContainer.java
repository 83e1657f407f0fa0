/*
 * Container that fills its area with one colour, leaving an unpainted strip x pixels wide on the
 * left and y pixels high on the top. WEAK and STRONG are two preset greys, and the one-argument
 * constructor uses the standard 2x1 inset.
 */
package org.dalmevia.vmdl.universal;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;

public class BorderedContainer extends Container {
    
    private final int x,y;
    private final Color c;
    public static final Color WEAK = new Color(204,204,204);
    public static final Color STRONG = new Color(102,102,102);
    public static final int STD_PADX = 2;
    public static final int STD_PADY = 1;
    
    public BorderedContainer(Color z) {
        this(z, STD_PADX, STD_PADY);
    }
    public BorderedContainer(Color z, int xin, int yin) {
        super();
        x = xin;
        y = yin;
        c = z;
    }
    /**
     * Goes straight to paint, skipping the default clear before painting.
     */
    public void update(Graphics g) {
        paint(g);
    }
    public void paint(Graphics g) {
        g.setColor(c);
        // For a 100x40 container with default pads, this fills 98x39 pixels starting at (2,1).
        g.fillRect(x,y, getSize().width-x, getSize().height-y);
    }
}
