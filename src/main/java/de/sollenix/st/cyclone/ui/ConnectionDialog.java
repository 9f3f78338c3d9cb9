/*
 * Shows a modal dialog titled "Connection" with host and port text fields in a two-by-two grid.
 * Because the dialog is modal, the constructor blocks in setVisible until the dialog is closed,
 * and the entered text stays in the two private fields.
 */
package de.sollenix.st.cyclone.ui;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ConnectionDialog extends JDialog {
    private static final long serialVersionUID = 0;
    private JTextField textHost;
    private JTextField textPort;
    
    public ConnectionDialog(Frame owner) {
        super(owner, "Connection", true);
        setSize(200, 200);
        setLocation(400, 400);
        setLayout(new GridLayout(2, 2));
        add(new JLabel("Host:"));
        textHost = new JTextField(15);
        add(textHost);
        add(new JLabel("Port:"));
        textPort = new JTextField(15);
        add(textPort);
        
        setVisible(true);
    }
}
