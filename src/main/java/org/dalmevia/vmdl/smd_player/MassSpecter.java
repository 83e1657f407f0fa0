/*
 * Draws a static colour legend, mapping mass to hue, into a DialogPanel's offscreen image. The
 * constructor sizes and shows the window, then creates the offscreen image and paints it through
 * updateSpecter.
 */
package org.dalmevia.vmdl.smd_player;

import java.awt.Color;

class MassSpecter extends SpecterWindow
{
  float max = 10.F;
  int x0 = 25, y0 = 25;
  DialogPanel p = new DialogPanel();

  MassSpecter( MovieViewer mainW, String title, boolean masslessA ) {
    super( mainW, title );
    p.setBounds( 0, 0, 200, 125 );
    getContentPane().add( p );
    setBounds( 0, 30, 200, 125 );
    Show( mainW.getLocationOnScreen(), masslessA );
    p.makeOffscreen( 200, 125 );
    updateSpecter();
  }

  void updateSpecter() {
    // Spreads 0..max over 150 one-pixel columns. Hue is mass/12, so mass 10 reaches hue ≈0.83, not
    // a full cycle.
    double dmass = max/150.;
    int i, j, k;
    double dh;

    p.offGraphics.setColor( Color.black );

    p.offGraphics.drawString( "Spectrum of Mass: ", x0-10, 20 );
    dh = 0;
    for(i=0; i<150; i++ ) {
      p.offGraphics.setColor( Color.getHSBColor( (float)(dh/12.), 1.F, 1.F ) );
      p.offGraphics.fillRect( x0+i, y0, 1, 20 );
      dh += dmass;
    }
    // A 10 px block past the gradient repeats the colour of the last column.
    p.offGraphics.fillRect( x0+i, y0, 10, 20 );

    j = y0+20;
    p.offGraphics.setColor( Color.black );
    dh = 0;
    // There are 11 ticks 15 px apart. Only ticks 0, 5 and 10 get labels, and their values count 0,
    // 5 and 10 independently of max.
    for(i=0; i<11; i++) {
      k = x0 + i * 15;
      if( i%5 == 0 ) {
	p.offGraphics.drawLine( k, j, k, j+2 );
	p.offGraphics.drawString( Integer.toString((int)dh), k-3, j+15 );
	dh+=5;
      } else
	p.offGraphics.drawLine( k, j, k, j+1 );
    }

    p.repaint();
  }

  boolean isHide() {
    return !isVisible();
  }
}
