/*
 * Modal dialog for editing a block of text, with Save Text, Delete Text and Cancel buttons. text
 * is the result read by getText and textOld the last saved value; Save copies the text area into
 * both, Cancel restores textOld into both, and Delete only clears the text area, so it takes
 * effect only if Save follows. The constructor shows the dialog, so it returns only after the
 * dialog is hidden.
 */
package org.dalmevia.vmdl.smd_edit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

  class EditText extends JDialog  implements ActionListener {
    JTextArea textArea;
    String text;
    String textOld;
   
//================constructor==========================================================================    
    EditText( Frame frame, String str) {
      super(frame,"Edit text",true);
      text = str;
      textOld = str;
    Border border = BorderFactory.createRaisedBevelBorder();
    this.getContentPane().setLayout(null);
    this.getContentPane().setBackground(Color.lightGray);
    Panel radioPanel = new Panel();
     radioPanel.setLayout(null);
      radioPanel.setBackground(Color.lightGray);
      radioPanel.setBounds(0,0,Const.WINDOW_WIDTH,130);
      Font myFont = new Font(  Const.FONT_NAME, Font.PLAIN, Const.FONT_SIZE );
      textArea = new JTextArea(str);
      textArea.setBorder(border);
        textArea.setBounds(20,20,460,80);
         textArea.setEditable(true);
        textArea.setFont( myFont );
        textArea.setBackground(Color.white);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true); 
        JScrollPane scrollPane = new JScrollPane( textArea );
        scrollPane.setVerticalScrollBarPolicy( 
           JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
        scrollPane.setPreferredSize(new Dimension(460, 80));
        scrollPane.setBorder( 
            BorderFactory.createEmptyBorder( 0,0,0,0 ) );
        scrollPane.setBounds(20,20,460,80);
         
        radioPanel.add( scrollPane );
        JButton saveButton = new JButton("Save Text");
        saveButton.setBounds(150,105,80,20);
         saveButton.setFont(myFont );
        saveButton.addActionListener(this);		
        radioPanel.add( saveButton );
          JButton deleteButton = new JButton("Delete Text");
        deleteButton.setBounds(250,105,80,20);
        deleteButton.setFont(myFont );
        deleteButton.addActionListener(this);		
        radioPanel.add( deleteButton );
       JButton cancelButton = new JButton("Cancel");
        cancelButton.setBounds(350,105,80,20);
        cancelButton.setFont(myFont );
        cancelButton.addActionListener(this);		
        radioPanel.add( cancelButton );

         getContentPane().add(radioPanel);
 // Sets size and position at the screen's top-left corner before showing; being modal, setVisible
 // blocks here until a button or a close hides the dialog.
 setBounds(0,0,Const.WINDOW_WIDTH,160 );
 setVisible(true); 
    
  // Added only after that first showing ends, so it applies to later Show calls; the first close
  // relies on JDialog's default hide-on-close.
  addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
       setVisible(false);
      }
    });
    } 

     /**
      * Replaces the shown text and the saved value at once, so a later Cancel returns to this
      * text.
      */
     void setText( String str) { 
      textArea.setText(str);
      text=str;
    textOld=str;
    }
    void Show(){ setVisible(true);};
    
    /**
     * Releases the dialog's resources; ControlPanel calls it after reading getText.
     */
    void Dispose(){this.dispose();};
    String getText( ) { return    text;  }             

/**
 * Closing the window instead of pressing a button leaves text as it was, since only Save and
 * Cancel change it.
 */
public void actionPerformed(ActionEvent e) {
    String m= e.getActionCommand();
    if ("Save Text".equals(m)) {
       text = textArea.getText();
       textOld = text;
        setVisible (false);
    }  
     else if ("Cancel".equals(m)) {
    // Discards edits, including a Delete, by restoring textOld in text and in the text area.
    text=  textOld;
    textArea.setText( textOld );
         setVisible (false);
    }  
       else if ("Delete Text".equals(m)) {
         textArea.setText( "" );
    }  
}
};
