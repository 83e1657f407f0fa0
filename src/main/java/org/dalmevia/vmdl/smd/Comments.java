/*
 * Non-modal dialog for typing a text comment for a saved movie. Ok passes the typed text to the
 * applet's SaveMovie and closes. Cancel calls the control panel's showTextButton and closes, while
 * closing the window calls enableTextButton instead and closes. The SaveMovie and ControlPanel are
 * read from the applet once, at construction, so both must exist by then.
 */
package org.dalmevia.vmdl.smd;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

class Comments extends JDialog implements ActionListener{

  SaveMovie saveMovie;
  ControlPanel controlPanel;
  JTextArea textArea;

  Comments(LJ theApplet) {

    // Owned by the applet and non-modal, so setVisible below returns at once and the other windows
    // keep taking input.
    super(theApplet, false);
    setResizable(false);

    saveMovie = theApplet.saveMovie;
    controlPanel = theApplet.controlPanel;
    
    Container container = getContentPane();
    // Null layout: every part is placed with fixed pixel bounds, with the text area at the top and
    // both buttons on the row at y 90.
    container.setLayout(null);
    container.setBackground(Color.white);

    JPanel comtPanel = new JPanel();
    comtPanel.setLayout(null);
    comtPanel.setBounds(0,0,470,155);

    Border b = BorderFactory.createRaisedBevelBorder();

    textArea = new JTextArea();
    textArea.setBounds(5, 5, 460, 80);
    textArea.setBorder(b);
    textArea.setFont(new Font(Const.FONT_NAME, Font.PLAIN, Const.FONT_SIZE));
    textArea.setEditable(true);
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);

    JScrollPane textScrollPane = new JScrollPane(textArea);
    // A vertical scroll bar is always present and lines wrap at word boundaries, so long comments
    // scroll instead of widening the area.
    textScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    textScrollPane.setPreferredSize(new Dimension(440, 80));
    textScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    textScrollPane.setBounds(5, 5, 460, 80);
    comtPanel.add(textScrollPane);

    JButton commentOkButton = new JButton ("Ok");
    commentOkButton.setBounds (280, 90, 60, 20);
    commentOkButton.setBorder(b);
    commentOkButton.addActionListener(this);
    comtPanel.add (commentOkButton);

    JButton commentCancelButton = new JButton ("Cancel");
    commentCancelButton.setBounds (360, 90, 60, 20);
    commentCancelButton.setBorder(b);
    commentCancelButton.addActionListener(this);
    comtPanel.add (commentCancelButton);

    container.add(comtPanel);

    setBounds(0, 30, 470, 155);
    setVisible(true);

    addWindowListener(new WindowAdapter() {
       public void windowClosing(WindowEvent e) {
         controlPanel.enableTextButton();
         Comments.this.dispose();
       }
    });
  }

  public void actionPerformed(ActionEvent e){
    // Buttons are told apart by their label text; Ok leaves the control panel alone, unlike Cancel
    // and the window-close handler.
    String s = ((JButton)e.getSource()).getText();

    if("Ok".equals(s)){
      s = textArea.getText();
      saveMovie.setText(s);
      dispose();

    }else if("Cancel".equals(s)){
      controlPanel.showTextButton();
      dispose();
    }
  }

}
// end of class Comments
