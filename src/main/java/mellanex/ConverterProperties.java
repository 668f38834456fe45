/*
 * Shows a Swing window where the user sets two directories, a Java SDK root and a WTK 2.x root,
 * and saves them for the MainFrame that opened it. The constructor builds the widgets and fills
 * the fields from the frame's jdkPath and wtkPath. The two Browse buttons each replace one field
 * with a directory picked in a JFileChooser. Pressing OK copies both fields back to the frame and
 * asks its testConfigPaths whether they are acceptable. If so, it writes them to the config file;
 * either way it then closes this window and hides the owning dialog.
 */
package mellanex;

import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;

public class ConverterProperties extends JFrame
{
    /**
     * Dialog that is hidden once OK has been handled; nothing else here touches it.
     */
    private JDialog owner;
    /**
     * Frame whose jdkPath and wtkPath are read at start and overwritten on OK, and whose
     * testConfigPaths decides whether the config file is written.
     */
    private MainFrame frame;
    /** Creates new form ConverterProperties */
    public ConverterProperties(MainFrame mFrame, JDialog dialog) {
        // Must run first: the text fields are created there, and the prefill below calls setText
        // on them.
        initComponents();
        owner = dialog;
        frame = mFrame;
        
        // A null or empty path on the frame leaves the matching field blank, as it was created.
        if(frame.jdkPath != null && !frame.jdkPath.equalsIgnoreCase(""))
            sdkPath.setText(frame.jdkPath);
        if(frame.wtkPath != null && !frame.wtkPath.equalsIgnoreCase(""))
            wtkPath.setText(frame.wtkPath); 
    }
    
  
    /**
     * Creates the widgets, wires each button to its handler and lays them out with the
     * swing-layout GroupLayout; pack() at the end sizes the window from that layout.
     */
    private void initComponents() {

        titleLabel = new JLabel();
        jSeparator1 = new JSeparator();
        jrootLabel = new JLabel();
        wtkrootLabel = new JLabel();
        sdkPath = new JTextField();
        wtkPath = new JTextField();
        OKButton = new JButton();
        sdkBrowseButton = new JButton();
        wtkBrowseButton = new JButton();

        // The window's close button does nothing, so pressing OK is the way this code closes the
        // window.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Converter properties");
        titleLabel.setFont(new java.awt.Font("Monospaced", java.awt.Font.BOLD, 12));
        titleLabel.setText("Converter properties :");

        jrootLabel.setText("Java SDK root directory:");

        wtkrootLabel.setText("WTK 2.x root directory :");

        OKButton.setText("OK");
        OKButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OKButtonActionPerformed(evt);
            }
        });

        sdkBrowseButton.setText("Browse...");
        sdkBrowseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sdkBrowseButtonActionPerformed(evt);
            }
        });

        wtkBrowseButton.setText("Browse...");
        wtkBrowseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                wtkBrowseButtonActionPerformed(evt);
            }
        });

        // Horizontally: the separator on its own row, then labels, text fields and Browse buttons
        // in three columns, then the title, and the OK button set 166 pixels in from the left.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 431, Short.MAX_VALUE))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jrootLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(wtkrootLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 118, Short.MAX_VALUE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(sdkPath, GroupLayout.PREFERRED_SIZE, 224, GroupLayout.PREFERRED_SIZE)
                            .add(wtkPath, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(sdkBrowseButton)
                            .add(wtkBrowseButton)))
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(titleLabel, GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE))
                    .add(layout.createSequentialGroup()
                        .add(166, 166, 166)
                        .add(OKButton, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically the rows stack as title, separator, SDK row, WTK row, a 20 pixel gap and OK;
        // each path row aligns its label, field and button on a shared baseline.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(titleLabel, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jrootLabel)
                    .add(sdkPath, GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(sdkBrowseButton))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(wtkrootLabel)
                    .add(wtkPath, GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(wtkBrowseButton))
                .add(20, 20, 20)
                .add(OKButton)
                .addContainerGap())
        );
        pack();
    }

/*
browsebuttonHandler
 */
private void sdkBrowseButtonActionPerformed(ActionEvent evt) {                                           
    // The chooser lists directories only, since both settings are root directories.
    JFileChooser fChooser = new JFileChooser();
        fChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // The dialog's return value is not checked; the outcome is read through getSelectedFile
        // below.
        fChooser.showDialog(this, "Select directory");
        File f = fChooser.getSelectedFile();
        
        // When the chooser yields no file, the field is cleared rather than keeping its earlier
        // text.
        if(f != null)
            sdkPath.setText(f.getPath());
        else
            sdkPath.setText("");
        
}
                                          
private void wtkBrowseButtonActionPerformed(ActionEvent evt) {                                             
   // Same steps as the SDK handler, but the picked directory goes to the WTK field.
   JFileChooser fChooser = new JFileChooser();
        fChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fChooser.showDialog(this, "Select directory");
        File f = fChooser.getSelectedFile();
        
        if(f != null)
            wtkPath.setText(f.getPath());
        else
            wtkPath.setText("");
        
}
/*
OKbuttonHandler
 */
private void OKButtonActionPerformed(ActionEvent evt) {                                         
    // Both paths are stored on the frame before the check and stay there whether or not the check
    // passes.
    frame.jdkPath = sdkPath.getText();
        frame.wtkPath = wtkPath.getText();
        
        // The config file is overwritten only when the frame accepts the paths.
        if(frame.testConfigPaths())
        {
            try {
                // Writes two lines, SDK path then WTK path, replacing any earlier content of the
                // file named by MainFrame.CONFIG_FILE_NAME.
                BufferedWriter writer = new BufferedWriter(new FileWriter(new File(MainFrame.CONFIG_FILE_NAME)));
            
                writer.write(frame.jdkPath);
                writer.newLine();
                writer.write(frame.wtkPath);
                writer.newLine();
                writer.close();
            } catch (IOException ex){
                // A write failure is reported, but the window still closes below.
                JOptionPane.showMessageDialog(this, "Error in writing of config file", "Error in config", JOptionPane.ERROR_MESSAGE);
            }                   
        }
        else
        {
            // Rejected paths clear both fields in this window, and the config file on disk is left
            // unchanged.
            JOptionPane.showMessageDialog(this, "Error in config", "Error in config", JOptionPane.ERROR_MESSAGE);
            sdkPath.setText("");
            wtkPath.setText("");
        }
        // Runs after either branch, so every press of OK closes this window and hides the owner
        // dialog.
        dispose();
        owner.setVisible(false);
}                                        
    
    

    /**
    * @param args the command line arguments
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
            }
        });
    }

    // Variables declaration - do not modify
    private JButton OKButton;
    private JSeparator jSeparator1;
    private JLabel jrootLabel;
    private JButton sdkBrowseButton;
    /**
     * Text field holding the Java SDK root path, read when OK is pressed.
     */
    private JTextField sdkPath;
    private JLabel titleLabel;
    private JButton wtkBrowseButton;
    /**
     * Text field holding the WTK root path, read when OK is pressed.
     */
    private JTextField wtkPath;
    private JLabel wtkrootLabel;
    // End of variables declaration

}
