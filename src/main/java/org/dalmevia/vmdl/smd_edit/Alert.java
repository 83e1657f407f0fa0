/*
 * Modal AWT dialog showing one message line above an Ok button; pressing Ok wakes any thread
 * waiting on the dialog's monitor and disposes the dialog.
 */
package org.dalmevia.vmdl.smd_edit;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;

//Alert dialog =======================
class Alert extends Dialog {
       Alert(Frame f, String alert) {
            super(f, true);
            Panel al = new Panel();
            al.add( new Label(alert));
            add("North", al);
            Panel po = new Panel();
            po.add(new Button("Ok"));
            add("South", po);
            resize(200,100);
       } 
        /**
         * Returning true marks every action event as handled.
         */
        public synchronized boolean action(Event evt, Object arg) {
            if (((String)arg).equals("Ok")) {
              notifyAll();
              dispose(); 
            }
            return true;
        }
    }
