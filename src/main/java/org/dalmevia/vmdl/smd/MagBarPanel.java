/*
 * Draws a magnification bar. makeOffscreen paints a fixed scale from 0 to 100 into a 220 × 40
 * offscreen image. update fills the bar above the scale in proportion to the value, and
 * paintComponent copies the image to the screen. makeOffscreen must run before update, which draws
 * into offGraphics.
 */
package org.dalmevia.vmdl.smd;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

class MagBarPanel extends JPanel
{
  Image offImage;
  Graphics offGraphics;
  /**
   * Left margin in pixels shared by the scale and the bar.
   */
  static final byte shift = 10;

  MagBarPanel() {
    setBackground( Color.lightGray );
    setVisible( true );
  }

  void makeOffscreen() {
    int magBarW = 220, magBarH = 40;

    offImage = LJ.createXImage( magBarW, magBarH );
    offGraphics = offImage.getGraphics();
    offGraphics.clipRect( 0, 0, magBarW, magBarH );

    offGraphics.setColor( Color.lightGray );
    offGraphics.fillRect( 0, 0, magBarW, magBarH );

    Font font=new Font(Const.FONT_NAME,Font.PLAIN,Const.FONT_SIZE);
    offGraphics.setFont( font );

    offGraphics.setColor( Color.black );

    double off;
    int i, x0;
    
    // The 190 px are split into 20 steps of 5, 9.5 px each. Label 50 sits at x = (int)(10 + 10 ×
    // 9.5 + 0.5) = 105 and gets a longer tick. After the loop i is 100, which labels the last tick
    // at x = 200.
    off = 190./20.; 
    x0 = (int)(shift + 0 * off+0.5);
    offGraphics.drawLine(x0,20,x0,24);
    offGraphics.drawString(Integer.toString(0),x0-2,35);
    for(i=5; i<100; i+=5){
      x0 = (int)(shift + i/5 * off+0.5);
      if(i % 10 == 0){
	offGraphics.drawString(Integer.toString(i),x0-5,35);
	if(i==50) offGraphics.drawLine(x0,20,x0,24);
	else offGraphics.drawLine(x0,20,x0,22);
      }else offGraphics.drawLine(x0,20,x0,21);
    }
    x0 = (int)(shift + 20 * off+0.5);
    offGraphics.drawString(Integer.toString(i),x0-7,35);
    offGraphics.drawLine(x0,20,x0,24);
  }

  void update(float mag) {
    // One pixel stands for 100/190 of a unit, so mag 50 fills (int)(50 × 1.9 + 0.5) = 95 px. The
    // rest of the 190-px frame is painted grey, so a smaller value clears the previous bar.
    double scale = 100./190.;
    double off = 0;
    int x0, x1;
    x0 = (int)(off + mag / scale + 0.5 );
    offGraphics.setColor( Color.black );
    offGraphics.fillRect( shift, 0, x0, 20 );
    offGraphics.setColor( Color.lightGray );
    x1 = shift + x0;
    offGraphics.fillRect( x1, 0, 190-x0, 20 );
    offGraphics.setColor( Color.black );
    offGraphics.drawRect( shift, 0, 190, 20 );
    repaint();
  }

  public void paintComponent( Graphics g ) {
    if( offImage != null )
      g.drawImage( offImage, 0, 0, 220, 40, this );
  }
}
