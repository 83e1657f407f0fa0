/*
 * Builds a modal notice with a wrapped read-only text, a checkbox and an Ok button, centred over
 * the main window. Each checkbox click toggles showNextTime, which starts as true. Ok hands the
 * final value to LJ and disposes the dialog. Closing through the window's close box disposes it
 * without calling any setter.
 */
package org.dalmevia.vmdl.smd;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.Border;

/**
 * Modal notice with a "do not show again" box; on Ok it reports the choice to the LJ setter
 * chosen by magCode.
 */
class MagAlert extends JDialog
  implements ActionListener
{
  LJ theApplet;
  /**
   * Starts true and is toggled by each checkbox click, so it is always the opposite of the box's
   * ticked state.
   */
  boolean showNextTime;
  byte methodIndex;

  MagAlert( LJ mainW, String noticeStr, byte magCode ) {
    super( mainW, "Notice", true );
    theApplet = mainW;
    // magCode 0, 1 and 2 pick setAutoDensityAlert, setIncrDensityAlert and setDecrDensityAlert.
    // With any other value, Ok only closes the dialog.
    methodIndex = magCode;
    getContentPane().setLayout( null );
    getContentPane().setBackground( Color.lightGray );

    int dW = 380, dH = 200;

    Border raisedBorder = BorderFactory.createRaisedBevelBorder();
    Font font=new Font(Const.FONT_NAME,Font.PLAIN,Const.FONT_SIZE);

    JPanel panel = new JPanel();
    panel.setLayout( null );
    panel.setBounds( 0, 0, dW, dH );
    JTextArea text = new JTextArea( noticeStr );
    text.setWrapStyleWord( true );
    text.setLineWrap( true );
    text.setEditable( false );
    text.setForeground( Const.LABEL_COLOR );
    text.setFont( font );
    text.setBounds( 10, 10, dW-30, dH-100 );
    panel.add( text );

    JCheckBox showButton =
      new JCheckBox( " Do not show this message again " );
    showButton.setFont( font );
    showButton.setForeground( Const.LABEL_COLOR );
    showButton.setBorder( raisedBorder );
    showButton.setBounds( 10, dH-80, dW-20, 20 );
    showButton.addActionListener( this );
    panel.add( showButton );

    JButton mButton = new JButton( "Ok" );
    mButton.setFont( font );
    mButton.setBorder( raisedBorder );
    mButton.setBounds( dW/2-15, dH-50, 30, 20 );
    mButton.addActionListener( this );
    panel.add( mButton );

    getContentPane().add( panel );

    showNextTime = true;
    addWindowListener( new WindowAdapter() {
        public void windowClosing( WindowEvent e ) { dispose(); }
      } );

    // Because the dialog is modal, setVisible(true) inside Show blocks until the dialog is
    // disposed. The constructor therefore returns only after the user has closed it.
    Show( mainW, dW, dH );
  }

  void Show( LJ p, int w, int h ) {
    Point pointC = p.getLocationOnScreen();
    Rectangle pBounds = p.getBounds();
    setBounds( 0, 0, w, h );
    // Centres the dialog on the parent. For a parent 500 px wide at screen x 100, x = 100 + (500 −
    // 380) / 2 = 160.
    setLocation( pointC.x+(pBounds.width-w)/2, pointC.y+(pBounds.height-h)/2 );
    setVisible( true );
  }

  public void actionPerformed( ActionEvent evt ) {
    String arg = evt.getActionCommand();
    // Events are told apart by their action command, which is the component's text. This string
    // must match the checkbox label exactly, spaces included.
    if( " Do not show this message again ".equals(arg) )
      showNextTime = !showNextTime;
    else if( "Ok".equals(arg) ) {
      switch( methodIndex ) {
      case 0: theApplet.setAutoDensityAlert( showNextTime ); break;
      case 1: theApplet.setIncrDensityAlert( showNextTime ); break;
      case 2: theApplet.setDecrDensityAlert( showNextTime ); break;
      }
      dispose();
    }
  }
}
