/*
 * Shows one project's six settings in a form, prefilled from the Project passed in, and lets the
 * user edit them. Three Browse buttons fill the directory, GM6 file and icon fields from a file
 * chooser that starts in MainFrame's currentDir. OK checks that the name, directory, GM6 file and
 * MIDlet name are given and that the GM6 file exists. It then copies every field into the Project,
 * creates build folders for a new project, saves it, and only then makes it MainFrame's active
 * project. OK on success and Cancel both dispose this window and hide the owner dialog.
 */
package mellanex;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Window for editing the settings of a project. OK checks and stores them, saves the project file,
 * makes the project the active one on MainFrame and hides the owner dialog; Cancel only hides it.
 */
public class ProjectPropertiesFrame extends JFrame
{
    /**
     * The dialog hidden together with this window when OK succeeds or Cancel is pressed.
     */
    private JDialog owner;
    /**
     * Supplies the chooser's start folder and receives the saved project.
     */
    private MainFrame frame;
    /**
     * Edited in place by OK; the same object is then handed to setActiveProject.
     */
    private Project project;
    /**
     * When true, OK also creates build/tmpclasses and build/classes under the project directory.
     */
    private boolean newProject;

    /** Creates new form ProjectPropertiesFrame */
    public ProjectPropertiesFrame(MainFrame mFrame, Project pjt, JDialog dialog, boolean isNew) {
        // The components must exist before the fields are filled from the project.
        initComponents();
        owner = dialog;
        frame = mFrame;
        project = pjt;
        newProject = isNew;

        // The fields show the project's current values, so editing an existing project starts from
        // its settings.
        nameField.setText(project.getName());
        dirField.setText(project.getProjectDir());
        gmField.setText(project.getGmfilePath());
        vendorField.setText(project.getVendor());
        midletField.setText(project.getMidletName());
        iconField.setText(project.getMidletIconPath());
    }

    /**
     * Creates every label, field and button, wires the button listeners and lays them out; pack
     * then sizes the window to that layout.
     */
    private void initComponents() {

        titleLabel = new JLabel();
        jSeparator1 = new JSeparator();
        nameLabel = new JLabel();
        dirLabel = new JLabel();
        gmLabel = new JLabel();
        vendorLabel = new JLabel();
        midletLabel = new JLabel();
        iconLabel = new JLabel();
        nameField = new JTextField();
        dirField = new JTextField();
        gmField = new JTextField();
        vendorField = new JTextField();
        midletField = new JTextField();
        iconField = new JTextField();
        // Each Browse button is bound to one text field through browse.
        dirBrowseButton = new JButton();
        gmBrowseButton = new JButton();
        iconBrowseButton = new JButton();
        OKButton = new JButton();
        cancelButton = new JButton();

        // Closing from the title bar is ignored, so the window leaves only through a successful OK
        // or through Cancel, which also hide owner.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Project properties");
        titleLabel.setFont(new java.awt.Font("Monospaced", java.awt.Font.BOLD, 12));
        titleLabel.setText("Project properties :");

        nameLabel.setText("Project name :");
        dirLabel.setText("Project directory :");
        gmLabel.setText("GM6 file :");
        vendorLabel.setText("MIDlet vendor :");
        midletLabel.setText("MIDlet name :");
        iconLabel.setText("MIDlet icon :");

        dirBrowseButton.setText("Browse...");
        dirBrowseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The directory field accepts only folders, the GM6 field gets a GM6FileFilter,
                // and the icon field takes any file.
                browse(dirField, JFileChooser.DIRECTORIES_ONLY, null);
            }
        });

        gmBrowseButton.setText("Browse...");
        gmBrowseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browse(gmField, JFileChooser.FILES_ONLY, new GM6FileFilter());
            }
        });

        iconBrowseButton.setText("Browse...");
        iconBrowseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browse(iconField, JFileChooser.FILES_ONLY, null);
            }
        });

        // OK runs all checks and the save in OKButtonActionPerformed.
        OKButton.setText("OK");
        OKButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OKButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Cancel keeps no edits, since values reach the project only on OK.
                dispose();
                owner.setVisible(false);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        // Lays out three columns: labels, text fields that grow with the window from 224 wide, and
        // the Browse buttons, with OK and Cancel, 94 wide each, right-aligned below.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(titleLabel, GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE)
                    .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 431, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(nameLabel)
                            .add(dirLabel)
                            .add(gmLabel)
                            .add(vendorLabel)
                            .add(midletLabel)
                            .add(iconLabel))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(nameField, GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE)
                            .add(dirField, GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE)
                            .add(gmField, GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE)
                            .add(vendorField, GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE)
                            .add(midletField, GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE)
                            .add(iconField, GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(dirBrowseButton)
                            .add(gmBrowseButton)
                            .add(iconBrowseButton)))
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(OKButton, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(cancelButton, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Gives one row per setting, with label, field and any button aligned on their baseline,
        // and leaves 20 pixels before the button row.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(titleLabel, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(nameLabel)
                    .add(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(dirLabel)
                    .add(dirField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(dirBrowseButton))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(gmLabel)
                    .add(gmField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(gmBrowseButton))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(vendorLabel)
                    .add(vendorField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(midletLabel)
                    .add(midletField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(iconLabel)
                    .add(iconField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(iconBrowseButton))
                .add(20, 20, 20)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(OKButton)
                    .add(cancelButton))
                .addContainerGap())
        );
        pack();
    }

/*
browsebuttonHandler
 */
private void browse(JTextField field, int mode, FileFilter filter) {
    // Opens a fresh chooser in the given selection mode, with the filter if one is given, starting
    // in frame.currentDir; a null selection leaves the field unchanged, and otherwise the field
    // gets the chosen path.
    JFileChooser fChooser = new JFileChooser();
        fChooser.setFileSelectionMode(mode);
        if(filter != null)
            fChooser.setFileFilter(filter);
        fChooser.setCurrentDirectory(new File(frame.currentDir));
        fChooser.showDialog(this, "Select");
        File f = fChooser.getSelectedFile();

        if(f != null)
            field.setText(f.getPath());
}
/*
OKbuttonHandler
 */
private void OKButtonActionPerformed(ActionEvent evt) {
    // The checks run in order, and each failure shows a message and keeps the window open with the
    // project unchanged.
    String name = nameField.getText();
        String dir = dirField.getText();
        String gmFile = gmField.getText();

        // Vendor and icon may stay empty; the other four must not be empty strings, though a value
        // of only spaces passes.
        if(name.equals("") || dir.equals("") || gmFile.equals("") || midletField.getText().equals(""))
        {
            JOptionPane.showMessageDialog(this, "Please fill in the project name, project directory, GM6 file and MIDlet name", "Error in project properties", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Only the GM6 file must exist; the directory is not checked here and may be created
        // below.
        if(!new File(gmFile).exists())
        {
            JOptionPane.showMessageDialog(this, "Can't find \"" + gmFile + "\" file", "Error in project properties", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // From here on the project holds the new values, even if the save below fails.
        project.setName(name);
        project.setProjectDir(dir);
        project.setGmfilePath(gmFile);
        project.setVendor(vendorField.getText());
        project.setMidletName(midletField.getText());
        project.setMidletIconPath(iconField.getText());
        // The project file is named after the project name.
        project.setProjectFileName(name);

        if(newProject)
        {
            // mkdirs also creates the project directory when it is missing, and its result is not
            // checked.
            new File(dir + File.separator + "build" + File.separator + "tmpclasses").mkdirs();
            new File(dir + File.separator + "build" + File.separator + "classes").mkdirs();
        }
        // On a failed save the window stays open and the project is not made active.
        if(!project.saveToFile())
        {
            JOptionPane.showMessageDialog(this, "Error in writing of project file", "Error in project properties", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Reached only after a successful save.
        frame.setActiveProject(project);
        dispose();
        owner.setVisible(false);
}

    // Variables declaration - do not modify
    private JButton OKButton;
    private JButton cancelButton;
    private JButton dirBrowseButton;
    private JLabel dirLabel;
    /**
     * The six text fields are written by the constructor and browse, and read only by OK.
     */
    private JTextField dirField;
    private JButton gmBrowseButton;
    private JLabel gmLabel;
    private JTextField gmField;
    private JButton iconBrowseButton;
    private JLabel iconLabel;
    private JTextField iconField;
    private JSeparator jSeparator1;
    private JLabel midletLabel;
    private JTextField midletField;
    private JLabel nameLabel;
    private JTextField nameField;
    private JLabel titleLabel;
    private JLabel vendorLabel;
    private JTextField vendorField;
    // End of variables declaration

}
