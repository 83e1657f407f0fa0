/*
 * Panel that shows an off-screen image: callers draw into offGraphics after makeOffscreen, and
 * paintComponent copies offImage onto the panel, drawing nothing until the first makeOffscreen.
 */
package org.dalmevia.vmdl.smd;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

class DialogPanel extends JPanel {
    Image offImage;
    Graphics offGraphics;
    int width, height;

    /**
     * Each call discards earlier drawing and starts a white w-by-h area using the shared font.
     */
    void makeOffscreen(int w, int h){
        offImage = LJ.createXImage(w, h);
        offGraphics = offImage.getGraphics();
        offGraphics.clipRect(0,0,w,h);
        offGraphics.setColor(Color.white);
        offGraphics.fillRect(0,0,w,h);
        offGraphics.setFont(new Font(Const.FONT_NAME, Font.PLAIN, Const.FONT_SIZE));
        width = w ;
        height = h ;
    }

	public void paintComponent(Graphics g) {
       if (offImage != null)
           g.drawImage(offImage,0,0,width,height,this);
	}
}
