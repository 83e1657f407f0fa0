/*
 * Non-modal window showing the magnification both as a number and as a MagBarPanel bar. Closing it
 * only hides it, so the same instance can be shown again through Show. setMagLabel updates the
 * text and the bar together.
 */
package org.dalmevia.vmdl.smd;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

class MagWindow extends JDialog
{
  JLabel magLabel;
  MagBarPanel magPanel;

  MagWindow( LJ p ) {
    super( p, "Magnification", false );
    setResizable( false );
    Font font=new Font(Const.FONT_NAME,Font.PLAIN,Const.FONT_SIZE);
    Font font1=new Font(Const.FONT_NAME,Font.PLAIN,Const.FONT_SIZE);

    JPanel panel = new JPanel();
    panel.setLayout( null );
    panel.setBackground( Color.lightGray );
    panel.setBounds( 0, 0, 260, 100 );
    JLabel label1 = new JLabel( "Magnification (" );
    label1.setForeground( Const.LABEL_COLOR );
    label1.setFont( font );
    label1.setBounds( 30, 10, 80, 15 );
    panel.add( label1 );
    // The unit is built from labels: "x10" here, plus a "6" placed 5 px higher at x = 130, so it
    // reads as a raised exponent.
    label1 = new JLabel( "x10   ):" );
    label1.setForeground( Color.black );
    label1.setFont( font );
    label1.setBounds( 110, 10, 50, 15 );
    panel.add( label1 );
    label1 = new JLabel( "6" );
    label1.setForeground( Color.black );
    label1.setFont( font1 );
    label1.setBounds( 130, 5, 10, 15 );
    panel.add( label1 );
    magLabel = new JLabel();
    magLabel.setForeground( Color.black );
    magLabel.setFont( font );
    magLabel.setBounds( 195, 10, 45, 15 );
    panel.add( magLabel );
    magPanel = new MagBarPanel();
    magPanel.setBounds( 20, 35, 220, 40 );
    panel.add( magPanel );
    getContentPane().add( panel );

    setBounds( 0, 0, 260, 100 );
    Show( p.getLocationOnScreen() );

    // This must run before any setMagLabel, since MagBarPanel.update draws into the image created
    // here.
    magPanel.makeOffscreen();

    addWindowListener( new WindowAdapter() {
        public void windowClosing( WindowEvent e ) { setVisible(false); }
      } );
 }

  void Show( Point start ) {
    // Places the window 357 px below the main window's top-left corner.
    setLocation( start.x, start.y + 107 + 250 );
    setVisible( true );
  }

  void setMagLabel( float mag ) {
    // Rounded to three decimals: 2.71828 gives (int)(2718.78) = 2718, shown as 2.718.
    magLabel.setText( Float.toString(
		      (int)( (mag+0.0005)*1000. )/1000.F) );
    magPanel.update( mag );
  }
}
