/*
 * Draws a colour legend for potential energy into the offscreen image of a DialogPanel and
 * repaints it. The constructor sizes and shows the window, builds the offscreen image and draws
 * once; setMaxPotE redraws only when the scale changes, and isHide reports whether the window is
 * hidden.
 */
package org.dalmevia.vmdl.smd_player;

import java.awt.Color;

/**
 * Legend window for potential energy: the colour ramp of ScreenPanel from -3.5*maxPotE (red)
 * through yellow, green, cyan at 0 and blue up to +3.5*maxPotE (magenta).
 */
class PotESpecter
		extends SpecterWindow {

    /**
     * Sets the legend scale: the end labels are 3.5 times this value, rounded to two decimals.
     */
    float maxPotE;
    int x0;
    int y0;
    DialogPanel panel;

    PotESpecter(MovieViewer theApplet,
            String title, float maxPotE,
            boolean start) {
        super(theApplet, title);
        this.maxPotE = maxPotE;
        x0 = 25;
        y0 = 25;
        panel = new DialogPanel();
        panel.setBounds(0, 0, 200, 125);
        getContentPane().add(panel);
        setBounds(0, 30, 200, 125);
        Show(theApplet.getLocationOnScreen(), start);
        // Has to run before updateSpecter, which draws only through panel.offGraphics.
        panel.makeOffscreen(200, 125);
        updateSpecter();
    }

    void updateSpecter() {
        int i, y;
        double huePE;
        Color color;

        panel.offGraphics.setColor(Color.white);
        panel.offGraphics.fillRect(0, 0, 200, 125);
        panel.offGraphics.setColor(Color.black);
        panel.offGraphics.drawString(Labels.spectrumOfPotEnergies, x0, 20);
        // 150 one-pixel columns from -1 to 1 of the scale, mapped to 0..6 as in
        // ScreenPanel.updateScreen.
        for (i = 0; i < 150; i++) {
            // Maps column i to 0..6, so 75 columns per unit of the scale: i = 75 gives 3.0, case
            // 3, pure cyan; i = 149 gives about 5.96, the default magenta.
            huePE = (i / 75.0) * 3.0;
            switch ((int) huePE) {
            case 0:
                color = new Color(1.0f, (float) huePE, 0f);
                break;
            case 1:
                color = new Color((float) (2 - huePE), 1.0f, 0f);
                break;
            case 2:
                color = new Color(0f, 1.0f, (float) (huePE - 2));
                break;
            case 3:
                color = new Color(0f, (float) (4 - huePE), 1.0f);
                break;
            case 4:
                color = new Color((float) (huePE - 4), 0f, 1.0f);
                break;
            default:
                color = new Color(1.0f, 0f, 1.0f);
            }
            panel.offGraphics.setColor(color);
            panel.offGraphics.fillRect(x0 + i, y0, 1, 20);
        }
        // After the loop i is 150 and the colour is still magenta, so a 10-pixel magenta block
        // extends the bar past its right end.
        panel.offGraphics.fillRect(x0+i,y0, 10,20);
        panel.offGraphics.setColor(Color.black);
        // Ticks at -3.5*max, 0 and +3.5*max, with minor ticks at the halves.
        y = y0 + 20;
        // Rounds to two decimals: maxPotE = 0.123 gives 43.05 + 0.5, cut to 43, so 0.43.
        float e = (int) (3.5f * maxPotE * 100 + .5f) / 100f;
        for (i = 0; i < 5; i++) {
            // Ticks fall every 37.5 pixels: 0, 37, 75, 112, 150. Even i marks the ends and the
            // centre with a longer line.
            int x = x0 + (int) (i * 37.5);
            if (i % 2 == 0) {
                panel.offGraphics.drawLine(x, y, x, y + 2);
            } else {
                panel.offGraphics.drawLine(x, y, x, y + 1);
            }
        }
        panel.offGraphics.drawString("-" + Float.toString(e), x0 - 10, y + 15);
        panel.offGraphics.drawString("0", x0 + 75 - 2, y + 15);
        panel.offGraphics.drawString(Float.toString(e), x0 + 150 - 10, y + 15);
        panel.repaint();
    }

    void setMaxPotE(float maxPotE) {
        if (this.maxPotE == maxPotE) {
            return;
        }
        this.maxPotE = maxPotE;
        updateSpecter();
    }

    boolean isHide() {
        if (isVisible() == true) {
            return false;
        }
        return true;
    }
}
