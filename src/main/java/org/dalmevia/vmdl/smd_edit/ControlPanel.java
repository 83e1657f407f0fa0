/*
 * Panel of movie playback controls and a read-only parameter display, laid out with absolute
 * bounds. Button presses are dispatched on their current label text to theApplet, so relabelling
 * forwardButton between Play Movie and Stop Movie changes what it does. updateControls pulls
 * values from the shared Parameters object, redraws only the labels whose value differs from the
 * stored old copy and calls the param updateOld methods to record them. Comment text is kept in
 * comments, filled through the modal EditText dialog and handed out by getText.
 */
package org.dalmevia.vmdl.smd_edit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

class ControlPanel  extends JPanel  implements ActionListener {
    JButton forwardButton;
    JButton nextFrameButton;
    JButton recordButton;
    JButton editTextButton;
    JLabel frameNumberLabel1;
    JLabel frameNumberLabel2;
    JLabel abLabel1;
    JLabel abLabel2;
    JLabel bbLabel1;
    JLabel bbLabel2;
    JLabel massLabel1;
    JLabel massLabel2;
    JLabel gravityLabel;
    JLabel pistonLabel;
    JLabel constTLabel;
    JLabel constPTLabel;
    JLabel cpLabel;
    
 JTextArea textArea;
    MovieEdit theApplet;
    Parameters param;
    /**
     * Text from the last EditText session; it is set to the literal "" at construction and by
     * resetComments, and startEditText and getText compare it against that literal by reference.
     */
    String comments;
    
//================constructor======================================================   
   ControlPanel( MovieEdit theApplet, Parameters param){
      this.theApplet=theApplet;
    this.param = param;
    comments = "";
    // Null layout: each child is placed only by its setBounds call.
    setLayout(null);
    setBackground(Color.lightGray);
    Border border = BorderFactory.createRaisedBevelBorder();
    Font myFont = new Font(  Const.FONT_NAME, Font.PLAIN, Const.FONT_SIZE );
    forwardButton = new JButton("Play Movie");
    forwardButton.setBounds(5,15,100,20);
   forwardButton.setFont(myFont);
    forwardButton.addActionListener(this);
   add( forwardButton );
   nextFrameButton = new JButton("Next Frame");
    nextFrameButton.setBounds(110,15,100,20);
   nextFrameButton.setFont(myFont);
   nextFrameButton.addActionListener(this);
    add( nextFrameButton );
      frameNumberLabel1 = new JLabel("Number of frame: ");
    frameNumberLabel1.setBounds(5,0,110,15);
    frameNumberLabel1.setFont(myFont);
    frameNumberLabel1.setForeground(Const.LABEL_COLOR);
   add( frameNumberLabel1 );
   frameNumberLabel2 = new JLabel("0");
    frameNumberLabel2.setBounds(117,0,100,15);
    frameNumberLabel2.setFont(myFont);
    frameNumberLabel2.setForeground(Const.LABEL_COLOR);
   add( frameNumberLabel2 );
   recordButton = new JButton("Start Save Movie");
    recordButton.setBounds(260,15,125,20);
   recordButton.setFont(myFont);
    recordButton.addActionListener(this);
   add( recordButton );
   editTextButton = new JButton("Edit Text");
    editTextButton.setBounds(390,15,100,20);
    // Starts hidden; showEditTextButton and hideEditTextButton control it, and Stop Save Movie
    // hides it again.
    editTextButton.setVisible(false);
   editTextButton.setFont(myFont);
    editTextButton.addActionListener(this);
   add( editTextButton );
  
   gravityLabel = new JLabel();
    gravityLabel.setBounds(235,60,130,15);
    gravityLabel.setVisible (false);
    gravityLabel.setFont(myFont);
    gravityLabel.setForeground(Const.LABEL_COLOR);
    this.add( gravityLabel );
    // Shares the gravity label's bounds, so changeGravity and changePiston hide one before showing
    // the other.
    pistonLabel = new JLabel();
    pistonLabel.setBounds(235,60,130,15);
    pistonLabel.setVisible (false);
    pistonLabel.setFont(myFont);
    pistonLabel.setForeground(Const.LABEL_COLOR);
    this.add( pistonLabel );
   constTLabel = new JLabel("Constant Temperature");
    constTLabel.setBounds(235,80,150,15);
    constTLabel.setVisible (false);
    constTLabel.setFont(myFont);
    constTLabel.setForeground(Const.LABEL_COLOR);
   this.add( constTLabel );
   // Overlaps constTLabel at the same position; updateControls hides constTLabel when this one is
   // turned on.
   constPTLabel = new JLabel("Constant Pressure and Temperature");
    constPTLabel.setBounds(235,80,200,15);
    constPTLabel.setVisible (false);
    constPTLabel.setFont(myFont);
    constPTLabel.setForeground(Const.LABEL_COLOR);
   this.add( constPTLabel );
   abLabel1 = new JLabel("GB interaction parameter: ");
    abLabel1.setBounds(5,45,155,15);
    abLabel1.setFont(myFont);
    abLabel1.setForeground(Const.LABEL_COLOR);
   add( abLabel1 );
   abLabel2 = new JLabel();
    abLabel2.setBounds(161,45,39,15);
    abLabel2.setFont(myFont);
    abLabel2.setForeground(Const.LABEL_COLOR);
   add( abLabel2 );
   bbLabel1 = new JLabel("BB interaction parameter: ");
    bbLabel1.setBounds(5,65,155,15);
    bbLabel1.setFont(myFont);
    bbLabel1.setForeground(Const.LABEL_COLOR);
   add( bbLabel1 );
   bbLabel2 = new JLabel();
    bbLabel2.setBounds(161,65,39,15);
    bbLabel2.setFont(myFont);
    bbLabel2.setForeground(Const.LABEL_COLOR);
   add( bbLabel2 );
  
    massLabel1 = new JLabel("B particle mass: ");
    massLabel1.setBounds(5,85,150,15);
    massLabel1.setFont(myFont);
    massLabel1.setForeground(Const.LABEL_COLOR);
   add( massLabel1 );
   massLabel2 = new JLabel();
    massLabel2.setBounds(161,85,30,15);
    massLabel2.setFont(myFont);
    massLabel2.setForeground(Const.LABEL_COLOR);
   add( massLabel2 );
 
  textArea = new JTextArea();
      textArea.setBorder(border);
        textArea.setBounds(20,105,460,80);
        textArea.setFont( myFont );
        textArea.setBackground(Color.white);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true); 
        // The scroll pane, not the text area, is added to the panel and given the bounds.
        JScrollPane scrollPane = new JScrollPane( textArea );
        scrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
        scrollPane.setPreferredSize(new Dimension(460, 80));
        scrollPane.setBorder( BorderFactory.createEmptyBorder( 0,0,0,0 ) );
        scrollPane.setBounds(20,105,460,80);  
        this.add( scrollPane );
   }     
    
    void updateFrameNumber( short i)
   { 
   frameNumberLabel2.setText(Integer.toString(i));
   }
   /**
    * With gravity off the label is hidden; otherwise it is shown, replacing the piston label, only
    * while piston is 0, so an active piston keeps its label.
    */
   void changeGravity(){
      if (param.gravityValue ==0)   gravityLabel.setVisible(false);
       else if (param.piston ==0){
          pistonLabel.setVisible (false);
          gravityLabel.setText ("Couple gravity: "+Float.toString((float)param.gravityValue ));
          gravityLabel.setVisible(true);
      }       
   };
    /**
     * A piston mass of 0.0 is shown as an arrested piston; either text replaces the gravity label.
     */
    void changePiston(){
       if (param.piston ==0)    pistonLabel.setVisible (false);
       else {
           if (param.massPiston ==0.0) pistonLabel.setText ("Arrest piston");  
         else pistonLabel.setText ("Piston mass: "+Float.toString((float)param.massPiston ));
         gravityLabel.setVisible(false); 
          pistonLabel.setVisible(true); 
       }          
   };  
   
void updateControls(){
        // A frame number of 0 never updates the label, so it keeps its previous text.
        if (param.frameNumber !=0) updateFrameNumber( param.frameNumber );
         if (param.epsilonAB != param.epsilonABold) {
             // Truncates to three decimals: 0.12345 becomes 123.45, then 123, then 0.123.
             abLabel2.setText(Float.toString((float)((int)(param.epsilonAB*1000.0 )/1000.0) ) );  
        param.updateOldAB();}
       if (param.epsilonBB != param.epsilonBBold) {
             bbLabel2.setText(Float.toString((float)((int)(param.epsilonBB*1000.0 )/1000.0) ));
         param.updateOldBB();}
        if (param.massB != param.massBold ) {
             massLabel2.setText(Float.toString((float)((int)(param.massB*1000.0 )/1000.0) ));
         param.updateOldmassB();}
        if (param.gravityValue  != param.gravityValueOld)  changeGravity();
          if (param.piston  != param.pistonOld || param.massPiston  != param.massPistonOld )  changePiston();
       if (param.updateText){
           textArea.setText(param.text);
           param.setUpdateText();
       }
       // A change of constPT takes precedence over a change of constT in the same call; when
       // constPT turns off, the constant-temperature label comes back if constT is still set.
       if (param.constPT != param.constPTold ){
         if (param.constPT  ){
           constTLabel.setVisible(false);  
           constPTLabel.setVisible(true);
        }
        else {
              constPTLabel.setVisible(false);
              if (param.constT ) constTLabel.setVisible(true);
          }
        }
      else if (param.constT != param.constTold ) {
         if (param.constT  )
           constTLabel.setVisible(true);  
          else  
              constTLabel.setVisible(false);
      } 
}

/**
 * Resets the forward button after playback; it is hidden when the current frame equals
 * maxFrameNumber.
 */
void setPlayMovie(){
    forwardButton.setLabel("Play Movie");
    if (param.frameNumber == param.maxFrameNumber)   forwardButton.setVisible(false);
    else forwardButton.setVisible(true);
};

void hideTextArea(){textArea.setText(" ");}; 

/**
 * Uses the older Component.enable(boolean), which enables or disables the button.
 */
void editTextButtonEnable(boolean bEnable){editTextButton.enable(bEnable);};   

public void actionPerformed(ActionEvent e) {
    String m= e.getActionCommand();
    if ("Play Movie".equals(m))
       { 
         // The label switches to Stop Movie and text editing is disabled only if setRunning
         // reports success.
         if ( theApplet.setRunning(true) ) {
       forwardButton.setLabel("Stop Movie");
       editTextButtonEnable(false);}
    }  
    else if ("Next Frame".equals(m))
       { 
     // While running, Next Frame drops back to Play Movie and asks for one frame; when stopped, it
     // starts running first and requests one frame only if that succeeds.
     if (theApplet.running){
           forwardButton.setLabel("Play Movie"); 
           editTextButtonEnable(true);
           theApplet.setOneFrame();
       } else {
         if (theApplet.setRunning(true) ) theApplet.setOneFrame();
    }}
    else if ("Stop Movie".equals(m))
       {
    forwardButton.setLabel("Play Movie");  
     theApplet.setRunning(false);  
     editTextButtonEnable(true);}
    else if ("Start Save Movie".equals(m))
       {theApplet.startSaveMovie();}
    else if ("Stop Save Movie".equals(m))
       {
        theApplet.stopSaveMovie();
       recordButton.setLabel("Start Save Movie");  
       editTextButton.setVisible(false);}
       else if ("Edit Text".equals(m))    startEditText();
    }

void startEditText(){
    // On the first edit, if theApplet.file.comments is set, the text shown in the text area seeds
    // the editor. EditText is modal, so its constructor returns only after the dialog is hidden,
    // and getText then gives the saved or restored text.
    if (comments == "" && theApplet.file.comments ) comments=textArea.getText(); 
        EditText eText = new EditText(theApplet, comments );
          comments = eText.getText();
          eText.Dispose();
          eText=null;  
}

 /**
  * Returns the text area's content when comments is still the "" literal and playMovie is true;
  * otherwise the edited comments.
  */
 String getText(boolean playMovie){
         if (comments == "" && playMovie)  
         return textArea.getText();
         else return comments;
  }

  /**
   * Makes the next startEditText and getText treat the text as unedited again.
   */
  void resetComments(){
          comments =""; 
  }

 void updateRecordButton( String str){
       recordButton.setLabel(str);  
   } 

void hideEditTextButton(){editTextButton.setVisible(false);}; 
void showEditTextButton(){editTextButton.setVisible(true);}; 
};
