/*
 * Modal dialog that asks the user to pick one of two labelled options and stores the pick as the
 * spread flag in theApplet.param.sParam. The first option is preselected and maps to false, the
 * second to true; the choice is written only when Ok is pressed, and closing the window instead
 * writes true. The constructor lays out absolutely positioned components and shows the dialog
 * itself, so, being modal, it returns only after the dialog is disposed.
 */
package org.dalmevia.vmdl.smd;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.border.Border;

//Two-choice dialog =======================
class TwoChoices extends JDialog implements ActionListener {
    LJ theApplet;
    /**
     * Mirrors the selected radio button; starts false to match choice1 being preselected.
     */
    boolean spread=false;
    String choice1;
    String choice2;

     TwoChoices(LJ theApplet, String alert, String choice1, String choice2) {
          super(theApplet, "",true);
          this.theApplet=theApplet;
          this.choice1 = choice1;
          this.choice2 = choice2;
          int WINDOW_WIDTH = 270;
          int WINDOW_HEIGHT = 200;
          // Null layout: every component is placed only by its setBounds call, so the bounds here
          // must fit within WINDOW_WIDTH by WINDOW_HEIGHT.
          getContentPane().setLayout(null);
          Border border = BorderFactory.createRaisedBevelBorder();
          Font myFont = new Font(  Const.FONT_NAME, Font.PLAIN, Const.FONT_SIZE );
          JPanel panel = new JPanel();
          panel.setLayout(null);
          panel.setBounds(0,0,WINDOW_WIDTH,WINDOW_HEIGHT);
          JTextArea textFrame = new JTextArea(alert);
          textFrame.setEditable(false);
         textFrame.setForeground(Const.LABEL_COLOR);
          textFrame.setFont(myFont);
          textFrame.setBounds(10,10,260,60);
          panel.add( textFrame );
          JRadioButton choice1Button =  new JRadioButton(choice1);
          choice1Button.setSelected(true);
          choice1Button.setBorder(border);
          choice1Button.setFont(myFont);
          choice1Button.setBounds(10,75,250,20);
          choice1Button.addActionListener(this);  
          panel.add(choice1Button);
          JRadioButton choice2Button =  new JRadioButton(choice2);
          choice2Button .setBorder(border);
          choice2Button.setFont(myFont);
          choice2Button.setBounds(10,95,250,20);
          choice2Button.addActionListener(this);  
          panel.add(choice2Button);
          // The group keeps the two radio buttons mutually exclusive.
          ButtonGroup group = new ButtonGroup();
          group.add(choice1Button);
          group.add(choice2Button);
         
          JButton button = new JButton("Ok");
          button.setFont(myFont);
          button.setBorder(border);
          // Centres the 30-pixel button, 270/2-15 = 120, and puts it 50 pixels above the bottom,
          // at y 150.
          button.setBounds(WINDOW_WIDTH/2-15,WINDOW_HEIGHT-50,30,20);
          button.addActionListener(this);
          panel.add( button );
         
          getContentPane().add(panel);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
          theApplet.param.sParam.setSpread(true);
          dispose();
      }
    });
          Show(WINDOW_WIDTH, WINDOW_HEIGHT);
          
          
     } 
     
     void Show(int width, int height){
         Point pt =theApplet.getLocationOnScreen();
         Rectangle r = theApplet.getBounds();
         setBounds(0,0,width,height);
         // Centres the dialog over the applet, e.g. width 270 in an applet 600 wide gives an x offset
         // of 165.
         setLocation(pt.x +(r.width -width)/2,pt.y +(r.height -height)/2);
         setVisible(true);
     }
      public void actionPerformed(ActionEvent e) {
          String m= e.getActionCommand();
          // A radio button's action command defaults to its text, so the labels passed in identify
          // the button; the Ok button's command is its label.
          if (choice1.equals(m))
              spread= false;
          else if (choice2.equals(m))
             spread=true;
          else if ("Ok".equals(m)){
              theApplet.param.sParam.setSpread(spread);
               dispose();
          }
      }
}
