/*
 * Main window of a tool that turns a project's game file into a MIDlet and runs it in the WTK
 * emulator. The constructor reads the JDK and WTK install paths from a config file and checks
 * them, and the active Project is kept in a static field. The build handler runs a chain of
 * stages: conversion, javac, preverify, icon copy and manifest, jar, and JAD. Each stage launches
 * an external tool or writes a file, and any failure aborts the chain. Buttons and menu items
 * share handlers, and setActiveProject and setInactiveProject decide which of them are enabled;
 * Run is enabled only when the project's sucessBuild flag is true. Tool output is appended to a
 * read-only console, whose foreground colour applies to all of its text at once.
 */
package mellanex;

import gmj2meconverter.ConverterLogger;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.channels.FileChannel;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Static project fields let getCurrentProject and getNewProject hand out the active project
 * without a reference to the frame instance.
 */
public class MainFrame extends JFrame {
    //information about path to JDK&WTK
    public String jdkPath = null;
    /**
     * Both paths stay null until the config file supplies them. testConfigPaths sets one of them
     * back to null when a required tool or library is missing under it.
     */
    public String wtkPath = null;
    /**
     * Relative name, so the file is looked up in the process's working directory. Its first line
     * is taken as the JDK path and its second as the WTK path.
     */
    public static String CONFIG_FILE_NAME = "gmc_config.conf";
    /**
     * current directory for dialogs
     */
    public String currentDir = "";
    //console output colors
    public Color green;
    /**
     * The console colours are assigned only at the end of the constructor and are null before
     * that.
     */
    public Color red;
    public Color gray;
    /**
     * pointer to current project
     * It changes by calling of setActiveProject
     */
    public static Project currentProject;
    /**
     * pointer to new project
     */
    public static Project newProject;

    /**
     * initComponents has to run first, because setInactiveProject enables and disables the buttons
     * and menu items it creates.
     */
    public MainFrame() {
        initComponents();
        setInactiveProject();
        mainConsole.setEditable(false);
        mainConsole.setFont(new Font("Monospaced", Font.PLAIN, 12));
        //read previous paths to jdk&wtk
        //after initializations
        File cfg = new File(CONFIG_FILE_NAME);
        // A missing config only shows a notice. Both paths stay null, so testConfigPaths returns
        // false without showing a second dialog.
        if (!cfg.exists()) {
            JOptionPane.showMessageDialog(this, "Can't find config file. Probably, this is a first start of program,  please use \"Converter->Converter settings\" for next work", "First time?", JOptionPane.INFORMATION_MESSAGE);
        } else {
            try {
                // Only the first two lines are read. A one-line file leaves wtkPath null, and an
                // empty file leaves both null, since readLine returns null at end of stream.
                BufferedReader reader = new BufferedReader(new FileReader(cfg));
                jdkPath = reader.readLine();
                wtkPath = reader.readLine();
                reader.close();
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(this, "Can't read config file, please use \"Converter->Converter settings\" for valid updating", "Error at the reading config", JOptionPane.ERROR_MESSAGE);
                // Both paths are cleared even if the first line was read before the error, so a
                // half-read config never counts as set.
                jdkPath = null;
                wtkPath = null;
            }
        }
        // May show one error dialog and set one path to null. The boolean result is not used here.
        testConfigPaths();
        // Dark green (51,153,51) marks success, dark red (119,51,51) marks failure and near-black
        // (51,51,51) marks plain tool output.
        green = new Color(51, 153, 51);
        red = new Color(119, 51, 51);
        gray = new Color(51, 51, 51);
    }

    /**
     * Returns true only when both paths are set and all four files exist: bin/javac.exe and
     * bin/jar.exe under the JDK path, lib/midpapi20.jar and lib/cldcapi11.jar under the WTK path.
     * Checking stops at the first missing file, which is named in one dialog, and only the path
     * that file belongs to is set to null. For example, a JDK folder without jar.exe clears
     * jdkPath, keeps wtkPath and skips the WTK checks.
     */
    public boolean testConfigPaths() {
        if (jdkPath != null && wtkPath != null) {
            File testJDKcpl = new File(jdkPath + File.separator + "bin" + File.separator + "javac.exe");
            File testJDKjar = new File(jdkPath + File.separator + "bin" + File.separator + "jar.exe");
            File testWTKlib = new File(wtkPath + File.separator + "lib" + File.separator + "midpapi20.jar");
            File testWTKcldc = new File(wtkPath + File.separator + "lib" + File.separator + "cldcapi11.jar");
            if (!testJDKcpl.exists()) {
                JOptionPane.showMessageDialog(this, "Can't find \"" + testJDKcpl.getPath() + "\" file, please use \"Converter->Converter settings\" for settings", "JDK path error", JOptionPane.ERROR_MESSAGE);
                jdkPath = null;
                return false;
            }
            if (!testJDKjar.exists()) {
                JOptionPane.showMessageDialog(this, "Can't find \"" + testJDKjar.getPath() + "\" file, please use \"Converter->Converter settings\" for settings", "JDK path error", JOptionPane.ERROR_MESSAGE);
                jdkPath = null;
                return false;
            }
            if (!testWTKlib.exists()) {
                JOptionPane.showMessageDialog(this, "Can't find \"" + testWTKlib.getPath() + "\" file, please use \"Converter->Converter settings\" for settings", "WTK path error", JOptionPane.ERROR_MESSAGE);
                wtkPath = null;
                return false;
            }
            if (!testWTKcldc.exists()) {
                JOptionPane.showMessageDialog(this, "Can't find \"" + testWTKcldc.getPath() + "\" file, please use \"Converter->Converter settings\" for settings", "WTK path error", JOptionPane.ERROR_MESSAGE);
                wtkPath = null;
                return false;
            }
        } else {
            //nothing to do
            return false;
        }
        return true;
    }

    /**
     * Creates every Swing component, wires each button and menu item to its handler, and lays them
     * out with the org.jdesktop GroupLayout. Every other method that touches these fields depends
     * on it having run.
     */
    private void initComponents() {

        jDialog1 = new javax.swing.JDialog();
        OpenProjectButton = new javax.swing.JButton();
        BuildProjectButton = new javax.swing.JButton();
        RunProjectButton = new javax.swing.JButton();
        ClearConsoleButton = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        mainConsole = new javax.swing.JTextArea();
        ProgressBar = new javax.swing.JProgressBar();
        StageLabel = new javax.swing.JLabel();
        jMenuBar1 = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        createProject = new javax.swing.JMenuItem();
        openProject = new javax.swing.JMenuItem();
        fileseparator = new javax.swing.JSeparator();
        exitProgram = new javax.swing.JMenuItem();
        projectMenu = new javax.swing.JMenu();
        buildProject = new javax.swing.JMenuItem();
        runProject = new javax.swing.JMenuItem();
        pjtseparator = new javax.swing.JSeparator();
        pjtSettings = new javax.swing.JMenuItem();
        converterMenu = new javax.swing.JMenu();
        converterSettings = new javax.swing.JMenuItem();
        helpMenu = new javax.swing.JMenu();
        help = new javax.swing.JMenuItem();

        // jDialog1 only gets an empty layout with a preferred size of 400 by 300.
        GroupLayout jDialog1Layout = new GroupLayout(jDialog1.getContentPane());
        jDialog1.getContentPane().setLayout(jDialog1Layout);
        jDialog1Layout.setHorizontalGroup(
                jDialog1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(0, 400, Short.MAX_VALUE));
        jDialog1Layout.setVerticalGroup(
                jDialog1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(0, 300, Short.MAX_VALUE));

        // Closing the frame ends the whole process, just as the Exit menu item does.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("MellaNex(demo version) ");
        setIconImage(getIconImage());

        OpenProjectButton.setText("Open Project");
        OpenProjectButton.setName("openProjectButton");
        // The toolbar button and the File menu item both end in OpenProjectButtonActionPerformed;
        // the menu item goes through openProjectActionPerformed first.
        OpenProjectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OpenProjectButtonActionPerformed(evt);
            }
        });

        BuildProjectButton.setText("Build Project");
        BuildProjectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                BuildProjectButtonActionPerformed(evt);
            }
        });

        RunProjectButton.setText("Run Project");
        RunProjectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RunProjectButtonActionPerformed(evt);
            }
        });

        ClearConsoleButton.setText("clear console");
        ClearConsoleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ClearConsoleButtonActionPerformed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createEtchedBorder());

        // 20 columns and 5 rows only set a small preferred size; the layout stretches the
        // console's scroll pane to fill the panel.
        mainConsole.setColumns(20);
        mainConsole.setRows(5);
        jScrollPane1.setViewportView(mainConsole);

        StageLabel.setText("Stage :");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The stage label is fixed at 229 px and the progress bar at 315 px, with a gap between
        // them that starts at 21 px and stretches. The console's scroll pane spans the full width,
        // with a preferred width of 575 px.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(StageLabel, GroupLayout.PREFERRED_SIZE, 229, GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 21, Short.MAX_VALUE).add(ProgressBar, GroupLayout.PREFERRED_SIZE, 315, GroupLayout.PREFERRED_SIZE)).add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 575, Short.MAX_VALUE));
        // Console first, with a preferred height of 208 and room to grow, then a fixed 10 px gap,
        // then the label and the progress bar on one row.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup().addContainerGap().add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 208, Short.MAX_VALUE).add(10, 10, 10).add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(StageLabel).add(ProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));

        fileMenu.setText("File");

        createProject.setText("New Project...");
        createProject.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                createProjectActionPerformed(evt);
            }
        });
        fileMenu.add(createProject);
        createProject.getAccessibleContext().setAccessibleName("");

        openProject.setText("Open Project");
        openProject.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openProjectActionPerformed(evt);
            }
        });
        fileMenu.add(openProject);
        fileMenu.add(fileseparator);

        exitProgram.setText("Exit");
        exitProgram.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitProgramActionPerformed(evt);
            }
        });
        fileMenu.add(exitProgram);

        jMenuBar1.add(fileMenu);

        projectMenu.setText("Project");
        // The handler this listener calls has an empty body.
        projectMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                projectMenuActionPerformed(evt);
            }
        });

        buildProject.setText("Build Project");
        // The menu item reaches the build through buildProjectActionPerformed, which calls the
        // button's handler, so both run the same pipeline.
        buildProject.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buildProjectActionPerformed(evt);
            }
        });
        projectMenu.add(buildProject);

        runProject.setText("Run Project");
        runProject.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The Run menu item uses the button's handler directly.
                RunProjectButtonActionPerformed(evt);
            }
        });
        projectMenu.add(runProject);
        projectMenu.add(pjtseparator);

        pjtSettings.setText("Project Properties");
        pjtSettings.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pjtSettingsActionPerformed(evt);
            }
        });
        projectMenu.add(pjtSettings);

        jMenuBar1.add(projectMenu);

        converterMenu.setText("Converter");

        converterSettings.setText("Converter Settings...");
        converterSettings.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                converterSettingsActionPerformed(evt);
            }
        });
        converterMenu.add(converterSettings);

        jMenuBar1.add(converterMenu);

        helpMenu.setText("Help");

        help.setText("Help");
        help.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                helpActionPerformed(evt);
            }
        });
        helpMenu.add(help);

        jMenuBar1.add(helpMenu);

        setJMenuBar(jMenuBar1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Top row: the open, build and run buttons at fixed widths of 115, 113 and 101 px, then a
        // stretchable gap (preferred 133) that pushes the clear button to the right edge. The
        // etched panel below spans the full width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(OpenProjectButton, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(BuildProjectButton, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(RunProjectButton, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 133, Short.MAX_VALUE).add(ClearConsoleButton)).add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        // Buttons share their text baseline above the panel, and the panel takes all remaining
        // height.
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createSequentialGroup().add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(ClearConsoleButton).add(RunProjectButton).add(BuildProjectButton).add(OpenProjectButton)).addPreferredGap(LayoutStyle.RELATED).add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // Sizes the frame to the preferred sizes set by the layouts above.
        pack();
    }

    /**
     * Launches the WTK emulator on the built JAD and waits for it to exit on the calling thread.
     * When called from a listener, that thread is the event thread, so the window does not respond
     * until the emulator closes. Afterwards, standard output is shown on exit code 0 and the error
     * output otherwise.
     */
    private void RunProjectButtonActionPerformed(ActionEvent evt) {
        //check before running
        if (!currentProject.sucessBuild) {
            return;
        }

        try {
            //run project on emulator
            //emulator.exe Xdescriptor
            String[] cmdArray = new String[2];
            // With project folder D and name N, the two elements are <WTK>/bin/emulator.exe and
            // -Xdescriptor:D/build/N.jad. The descriptor argument is wrapped in double quotes
            // inside a single array element.
            cmdArray[0] = wtkPath + File.separator + "bin" + File.separator + "emulator.exe";
            cmdArray[1] = "\"-Xdescriptor:" + currentProject.getProjectDir() + File.separator + "build" + File.separator + currentProject.getName() + ".jad" + "\"";
            //special dir for starting emulator
            Process runProcess = Runtime.getRuntime().exec(cmdArray, null, new File(wtkPath + File.separator + "bin"));
            //get target program messages: inputStream for messages and errorStream for errors
            StreamText msgText = new StreamText(runProcess.getInputStream());
            StreamText errText = new StreamText(runProcess.getErrorStream());
            //waiting until emulator will be closed
            runProcess.waitFor();
            // reader() joins its thread, so each line returns only after that stream has reached
            // end of file, and then holds the whole text.
            BufferedReader msgReader = msgText.reader();
            BufferedReader errReader = errText.reader();
            int exitCode = runProcess.exitValue();
            // Only one stream is shown: stdout on success and stderr on a nonzero exit. The other
            // has been read and is dropped.
            if (exitCode == 0) {
                String message;
                while ((message = msgReader.readLine()) != null) {
                    mainConsole.setForeground(gray);
                    mainConsole.append(message + "\n");
                }
            } else {
                String message;
                while ((message = errReader.readLine()) != null) {
                    mainConsole.setForeground(gray);
                    mainConsole.append(message + "\n");
                }
            }
        } catch (IOException ex) {
            // Covers a failed launch, for example when emulator.exe is absent under the WTK path.
            mainConsole.setForeground(red);
            mainConsole.append("IOException ex " + ex.getMessage());
        } catch (InterruptedException ex) {
            //strange errors - unable to get error code
            //continue
            mainConsole.setForeground(red);
            // Reached if the waiting thread is interrupted during waitFor or a join. Nothing is
            // retried.
            mainConsole.append("Interrupted Exception");
        }
    }

    /**
     * Reads a tool's output or error stream to its end while the tool runs, so that a tool writing
     * more than the pipe holds is not stopped and waitFor returns.
     */
    private static class StreamText extends Thread {
        /**
         * No charset is given, so the tool's bytes are decoded with the platform default.
         */
        private final BufferedReader in;
        /**
         * StringBuffer appends are synchronized, and the join in reader() makes the finished text
         * visible to the caller.
         */
        private final StringBuffer text = new StringBuffer();

        StreamText(InputStream stream) {
            in = new BufferedReader(new InputStreamReader(stream));
            // Creating the object is enough to begin reading; callers never call start themselves.
            start();
        }

        public void run() {
            try {
                String line;
                // Each line is stored with a single newline, so a last line without a terminator
                // still gains one and CRLF output becomes LF.
                while ((line = in.readLine()) != null) {
                    text.append(line).append('\n');
                }
            } catch (IOException ex) {
                //keep the text read so far
            }
        }

        /** Waits for the end of the stream and gives a reader over all that it held. */
        BufferedReader reader() throws InterruptedException {
            join();
            // Each call returns a new reader over the same finished text, so it can be called more
            // than once.
            return new BufferedReader(new StringReader(text.toString()));
        }
    }

    private void buildProjectActionPerformed(ActionEvent evt) {
        //use build Button
        BuildProjectButtonActionPerformed(evt);
    }

    /**
     * Append all messages from logger.messageList & logger.errorList in format:
     * messageList
     * errorList
     */
    private void appendLoggerMessages(ConverterLogger logger) {
        // Gray is set only when there is at least one message. Errors on their own are appended
        // under whatever colour the console already had. Each entry is concatenated as a string,
        // so a null entry prints as "null".
        if (logger.messageList.size() > 0) {
            mainConsole.setForeground(gray);
            for (int i = 0; i < logger.messageList.size(); i++) {
                mainConsole.append(logger.messageList.get(i) + "\n");
            }
        }
        if (logger.errorList.size() > 0) {
            for (int i = 0; i < logger.errorList.size(); i++) {
                mainConsole.append(logger.errorList.get(i) + "\n");
            }
        }
    }

    /**
     * Starts the building of project throw all steps:
     * 1 - run of preprocessor
     * 2 - compile .java files
     * 3 - run of Preveryfy
     * 4 -  generation of manifest file and copy icon to target resourse dir
     * 5 - generation of JAR file
     * 6 - generation of JAD file
     */
    private void BuildProjectButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Every stage signals failure by throwing BuildProjectException, and the exception skips
        // all later stages. The catch at the end clears sucessBuild and refreshes the controls.
        // Progress reads 40 after conversion, 60 after compiling, 70 after preverify, 80 after the
        // manifest and 90 after the jar, then returns to 0 on success.
        ConverterLogger logger = new ConverterLogger();
        ProgressBar.setMinimum(0);
        ProgressBar.setMaximum(100);
        ProgressBar.setValue(0);
        try {
            //1 - run of preprocessor-converter from gmj2meconverter package
            StageLabel.setText("Stage : Conversion of GM file ...");
            // The converter uses the same logger that appendLoggerMessages prints.
            gmj2meconverter.Project srcProject = new gmj2meconverter.Project(logger);
            // Generates sources under <project dir>/source from the game file path and the MIDlet
            // name. A false result becomes a build failure.
            if (srcProject.createProject(currentProject.getGmfilePath(), currentProject.getProjectDir() + File.separator + "source", currentProject.getMidletName())) {
                //try to make conversion
            } else {
                throw new BuildProjectException(" Preprocessor: unable to create project for compiler \n");
            }
            // When either conversion step fails, the exception skips the next appendLoggerMessages
            // call, so the converter's own messages are not shown.
            if (srcProject.executeConversion()) {
                //conversion is ok
            } else {
                throw new BuildProjectException("Error in the conversion");
            }
            ProgressBar.setValue(40);
            appendLoggerMessages(logger);
            //clear messages and errors list
            logger.errorList.clear();
            logger.messageList.clear();
            //2 compilation of input .java files from : /source/src/MidletName/*.java
            //to : /build/tmpclasses/
            StageLabel.setText("Stage : Building ...");
            // Eleven arguments: javac; -bootclasspath with the CLDC 1.1 and MIDP 2.0 jars; -g:none
            // for no debug info; source and target 1.3; -d build/tmpclasses; and the source path.
            String[] cmdArray = new String[11];
            File compilerFile = new File(jdkPath + File.separator + "bin" + File.separator + "javac.exe");
            // The source path ends in the literal name *.java inside source/src/<MIDlet name>, the
            // folder the conversion step writes to.
            File srcFile = new File(currentProject.getProjectDir() + File.separator + "source" + File.separator + "src" + File.separator + currentProject.getMidletName() + File.separator + "*.java");
            cmdArray[0] = compilerFile.getAbsolutePath();
            cmdArray[1] = "-bootclasspath";
            //todo : add support of pathes jdk-wtk with spaces at the name
            cmdArray[2] = "\"" + wtkPath + File.separator + "lib" + File.separator + "cldcapi11.jar;" + wtkPath + File.separator + "lib" + File.separator + "midpapi20.jar\"";
            cmdArray[3] = "-g:none";
            cmdArray[4] = "-source";
            cmdArray[5] = "1.3";
            cmdArray[6] = "-target";
            cmdArray[7] = "1.3";
            cmdArray[8] = "-d";
            cmdArray[9] = "\"" + currentProject.getProjectDir() + File.separator + "build" + File.separator + "tmpclasses\"";
            cmdArray[10] = srcFile.getAbsolutePath();

            try {
                // exec with an array passes each element as one argument, and no shell is
                // involved.
                Process compilerProcess = Runtime.getRuntime().exec(cmdArray);
                StreamText msgText = new StreamText(compilerProcess.getInputStream());
                StreamText errText = new StreamText(compilerProcess.getErrorStream());
                //wait until process will be completed
                compilerProcess.waitFor();
                BufferedReader msgReader = msgText.reader();
                BufferedReader errReader = errText.reader();
                int exitCode = compilerProcess.exitValue();
                // A nonzero exit prints the compiler's error stream and aborts the build. On
                // success, javac's standard output is read but not shown.
                if (exitCode != 0) {
                    mainConsole.setForeground(red);
                    mainConsole.append("Compiler errors : \n");
                    String str;
                    while ((str = errReader.readLine()) != null) {
                        mainConsole.setForeground(gray);
                        mainConsole.append(str + "\n");
                    }
                    throw new BuildProjectException(" Error in compiler stage");
                } else {
                    mainConsole.setForeground(green);
                    mainConsole.append("Compiler stage : done without errors\n");
                }

            } catch (IOException ex) {
                // A launch failure, such as a missing compiler, and an interruption both end in
                // the same build failure message.
                throw new BuildProjectException("Error in compiler stage ");
            } catch (InterruptedException ex) {
                throw new BuildProjectException("Error in compiler stage ");
            }
            ProgressBar.setValue(60);
            //  3 - run of Preveryfy: preverify -classpath pathes to libs -d outputdir -target CLDC1.1 inputdir
            //from : /build/tmpclasses /*.class files
            //to : /build/classes
            StageLabel.setText("Stage : Preverifying ...");
            // Eight arguments: preverify; -classpath with the same two WTK jars; -d build/classes;
            // -target CLDC1.1; and build/tmpclasses, the folder javac wrote its classes into.
            String[] cmdprevArray = new String[8];
            cmdprevArray[0] = wtkPath + File.separator + "bin" + File.separator + "preverify";
            cmdprevArray[1] = "-classpath";
            cmdprevArray[2] = "\"" + wtkPath + File.separator + "lib" + File.separator + "cldcapi11.jar;" + wtkPath + File.separator + "lib" + File.separator + "midpapi20.jar\"";
            cmdprevArray[3] = "-d";
            cmdprevArray[4] = "\"" + currentProject.getProjectDir() + File.separator + "build" + File.separator + "classes\"";
            cmdprevArray[5] = "-target";
            cmdprevArray[6] = "CLDC1.1";
            cmdprevArray[7] = "\"" + currentProject.getProjectDir() + File.separator + "build" + File.separator + "tmpclasses\"";
            try {
                Process preverifyProcess = Runtime.getRuntime().exec(cmdprevArray);
                BufferedReader msgReader = new BufferedReader(new InputStreamReader(preverifyProcess.getInputStream()));
                BufferedReader errReader = new BufferedReader(new InputStreamReader(preverifyProcess.getErrorStream()));
                //wait until process will be completed
                preverifyProcess.waitFor();
                int exitCode = preverifyProcess.exitValue();
                // As in the compiler stage, only the error stream is printed on failure, and the
                // build stops there.
                if (exitCode != 0) {
                    mainConsole.setForeground(red);
                    mainConsole.append("Preverify errors : \n");
                    String str;
                    while ((str = errReader.readLine()) != null) {
                        mainConsole.setForeground(gray);
                        mainConsole.append(str + "\n");
                    }
                    throw new BuildProjectException(" Error at preverify stage");
                } else {
                    mainConsole.setForeground(green);
                    mainConsole.append("Preverify stage : done without errors\n");
                }

            } catch (IOException ex) {
                // Launch failures and interruptions both abort the build at this stage.
                throw new BuildProjectException("Error at preverify stage ");
            } catch (InterruptedException ex) {
                throw new BuildProjectException("Error at preverify stage ");
            }
            ProgressBar.setValue(70);
            //copy to /source/res select icon for MIDlet
            //generate manifest file
            StageLabel.setText("Stage : Generation of manifest file  ...");
            // The icon is copied only when the path is non-null, non-empty and names an existing
            // file. A missing file is skipped without a message.
            if (currentProject.getMidletIconPath() != null && !(currentProject.getMidletIconPath().equalsIgnoreCase(""))) {
                //copy icon file
                File iconfile = new File(currentProject.getMidletIconPath());
                if (iconfile.exists()) {
                    try {
                        // The destination is source/res/sprites/<icon file name>. The jar stage
                        // packs res at the archive root, so the icon ends up at /sprites/<name> in
                        // the jar, which is where MIDlet-Icon points.
                        String dstPath = currentProject.getProjectDir() + File.separator + "source" + File.separator + "res" + File.separator + "sprites" + File.separator + iconfile.getName();
                        FileChannel source = (new FileInputStream(currentProject.getMidletIconPath())).getChannel();
                        FileChannel dest = (new FileOutputStream(dstPath)).getChannel();
                        // FileOutputStream truncates an existing file of the same name, and the
                        // whole source is copied into it starting at position 0.
                        dest.transferFrom(source, 0, source.size());
                        source.close();
                        dest.close();
                    } catch (IOException ex) {
                        throw new BuildProjectException("Error at copy icon file");
                    }
                }
            }
            //creation of manifest file
            //in build dir generate manifest file
            try {
                // Written to build/manifest.mf; newLine uses the platform line separator. The jar
                // stage reads this file, and it is deleted once the jar has been made.
                BufferedWriter writer = new BufferedWriter(new FileWriter(new File(currentProject.getProjectDir() + File.separator + "build" + File.separator + "manifest.mf")));
                //check for build in decription with new line
                writer.write("Manifest-Version: 1.0");
                writer.newLine();
                writer.write("MIDlet-Vendor: " + currentProject.getVendor());
                writer.newLine();
                writer.write("MIDlet-Name: " + currentProject.getName());
                writer.newLine();
                // The format is name, icon, class. For name Demo, icon C:\x\icon.png and MIDlet
                // name Game, the value is "Demo, /sprites/icon.png, Game.GMCGame", that is, class
                // GMCGame in package Game.
                writer.write("MIDlet-1: " + currentProject.getName() + ", " + "/sprites/" + new File(currentProject.getMidletIconPath()).getName() + ", " + currentProject.getMidletName() + ".GMC" + currentProject.getMidletName());
                writer.newLine();
                writer.write("MIDlet-Version: 1.0");
                writer.newLine();
                writer.write("MicroEdition-Configuration: CLDC-1.1");
                writer.newLine();
                writer.write("MicroEdition-Profile: MIDP-2.0");
                writer.newLine();
                writer.write("MIDlet-Icon: " + "/sprites/" + new File(currentProject.getMidletIconPath()).getName());
                writer.newLine();
                writer.write("Created-By: Game Maker Converter, Version 2.0.1");
                writer.newLine();

                writer.close();
            } catch (IOException ex) {
                throw new BuildProjectException("Error at manifest creation");
            }
            ProgressBar.setValue(80);
            // create jar file
            //jar cfm <jar-file> manifest.mf -C <resource dir> . -C <dir-with-classes> .
            //delete previous jar file
            File jarfile = new File(currentProject.getProjectDir() + File.separator + "build" + File.separator + currentProject.getName() + ".jar");
            if (jarfile.exists()) {
                jarfile.delete();
            }
            StageLabel.setText("Stage : jar file creation ...");
            // Ten arguments. In "cfm", c creates an archive, f takes the jar path from the next
            // argument and m takes the manifest from the one after. The two -C <dir> . pairs then
            // add the res tree and the preverified classes at the archive root.
            String[] jarArray = new String[10];
            jarArray[0] = jdkPath + File.separator + "bin" + File.separator + "jar.exe";
            jarArray[1] = "cfm";
            jarArray[2] = "\"" + currentProject.getProjectDir() + File.separator + "build" + File.separator + currentProject.getName() + ".jar\"";
            jarArray[3] = "\"" + currentProject.getProjectDir() + File.separator + "build" + File.separator + "manifest.mf\"";
            jarArray[4] = "-C";
            jarArray[5] = "\"" + currentProject.getProjectDir() + File.separator + "source" + File.separator + "res\"";
            jarArray[6] = ".";
            jarArray[7] = "-C";
            jarArray[8] = "\"" + currentProject.getProjectDir() + File.separator + "build" + File.separator + "classes\"";
            jarArray[9] = ".";
            try {
                Process jarProcess = Runtime.getRuntime().exec(jarArray);
                BufferedReader msgReader = new BufferedReader(new InputStreamReader(jarProcess.getInputStream()));
                BufferedReader errReader = new BufferedReader(new InputStreamReader(jarProcess.getErrorStream()));
                //wait until process will be completed
                jarProcess.waitFor();
                int exitCode = jarProcess.exitValue();
                // On failure only the jar tool's error stream is printed, and the build stops
                // before any JAD is written.
                if (exitCode != 0) {
                    mainConsole.setForeground(red);
                    mainConsole.append("Jar creation stage errors : \n");
                    String str;
                    while ((str = errReader.readLine()) != null) {
                        mainConsole.setForeground(gray);
                        mainConsole.append(str + "\n");
                    }
                    throw new BuildProjectException(" Error at jar creation stage\n");
                } else {
                    mainConsole.setForeground(green);
                    mainConsole.append("Create jar : done without errors\n");
                }

            } catch (IOException ex) {
                throw new BuildProjectException("Error at jar creation stage\n ");
            } catch (InterruptedException ex) {
                throw new BuildProjectException("Error at jar creation stage\n ");
            }
            ProgressBar.setValue(90);
            //generate jad file-descriptor
            StageLabel.setText("Stage : JAD file creation ...");
            //delete manifest file
            File manifest = new File(currentProject.getProjectDir() + File.separator + "build" + File.separator + "manifest.mf");
            manifest.delete();
            try {
                //calculate jar file size
                FileChannel jarf = (new FileInputStream(currentProject.getProjectDir() + File.separator + "build" + File.separator + currentProject.getName() + ".jar")).getChannel();
                long jarsize = jarf.size();
                jarf.close();
                //generate jad file-descriptor
                BufferedWriter writer = new BufferedWriter(new FileWriter(new File(currentProject.getProjectDir() + File.separator + "build" + File.separator + currentProject.getName() + ".jad")));
                //check for build in decription with new line
                writer.write("MIDlet-Jar-Size: " + jarsize);
                writer.newLine();
                // The jar URL is the bare file name, so the jar is expected next to the JAD in
                // build/, the same JAD path the Run handler passes to the emulator.
                writer.write("MIDlet-Jar-URL: " + currentProject.getName() + ".jar");
                writer.newLine();
                // The remaining attributes repeat the manifest's entries, leaving out
                // Manifest-Version.
                writer.write("MIDlet-Vendor: " + currentProject.getVendor());
                writer.newLine();
                writer.write("MIDlet-Name: " + currentProject.getName());
                writer.newLine();
                writer.write("MIDlet-1: " + currentProject.getName() + ", " + "/sprites/" + new File(currentProject.getMidletIconPath()).getName() + ", " + currentProject.getMidletName() + ".GMC" + currentProject.getMidletName());
                writer.newLine();
                writer.write("MIDlet-Version: 1.0");
                writer.newLine();
                writer.write("MicroEdition-Configuration: CLDC-1.1");
                writer.newLine();
                writer.write("MicroEdition-Profile: MIDP-2.0");
                writer.newLine();
                writer.write("MIDlet-Icon: " + "/sprites/" + new File(currentProject.getMidletIconPath()).getName());
                writer.newLine();
                writer.write("Created-By: Game Maker Converter, Version 2.0.1");
                writer.newLine();
                writer.close();
            } catch (IOException ex) {
                throw new BuildProjectException("Error at jad file creation");
            }
            // Reset only on success. On failure the bar keeps the value of the last stage that
            // completed.
            ProgressBar.setValue(0);
            //stage is completed
            StageLabel.setText("Stage : Building completed ...");
            //add information that project is already built
            mainConsole.setForeground(green);
            mainConsole.append("Building completed without errors .\n");
            // This is the only place the flag becomes true. setActiveProject then enables Run and
            // also appends its "New project opened" line to the console.
            currentProject.sucessBuild = true;
            setActiveProject(currentProject);

        } catch (BuildProjectException ex) {
            // Any stage's failure leaves the project unrunnable until a later build succeeds. The
            // exception's message is appended as it stands.
            currentProject.sucessBuild = false;
            mainConsole.setForeground(red);
            mainConsole.append(ex.getMessage());
            setActiveProject(currentProject);
        }
    }

    private void converterSettingsActionPerformed(ActionEvent evt) {
        // Modal dialog: setVisible(true) below blocks until the dialog is disposed.
        // ConverterProperties receives this frame and the dialog, and its content pane is moved
        // into the dialog.
        JDialog dialog = new JDialog(this, "Converter properties", true);
        ConverterProperties cProps = new ConverterProperties(this, dialog);
        dialog.setContentPane(cProps.getContentPane());
        dialog.setPreferredSize(cProps.getPreferredSize());
        // Centres the dialog using the properties panel's own size. On a 1280x1024 screen with a
        // 400x300 panel, the top-left corner is at (440, 362).
        dialog.setLocation((cProps.getToolkit().getScreenSize().width / 2) - cProps.getWidth() / 2, (cProps.getToolkit().getScreenSize().height / 2) - cProps.getHeight() / 2);
        dialog.setSize(cProps.getSize());
        // The title-bar close button does nothing, so the dialog can close only through the
        // content taken from ConverterProperties.
        dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setVisible(true);
    }

    private void exitProgramActionPerformed(ActionEvent evt) {
        // Ends the process at once; nothing is saved here.
        System.exit(0);
    }

    private void pjtSettingsActionPerformed(ActionEvent evt) {
        // Does nothing when no project is active. The same dialog class is opened here with false
        // as the last argument, while New Project passes true.
        if (currentProject != null) {
            JDialog dialog = new JDialog(this, " Project properties", true);
            ProjectPropertiesFrame pjtFrame = new ProjectPropertiesFrame(this, currentProject, dialog, false);
            dialog.setContentPane(pjtFrame.getContentPane());
            dialog.setPreferredSize(pjtFrame.getPreferredSize());
            dialog.setLocation((pjtFrame.getToolkit().getScreenSize().width / 2) - pjtFrame.getWidth() / 2, (pjtFrame.getToolkit().getScreenSize().height / 2) - pjtFrame.getHeight() / 2);
            dialog.setSize(pjtFrame.getSize());
            dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
            dialog.setVisible(true);
        }
    }

    /**
     * Lets the user pick a project file, remembers the chooser's folder in currentDir and loads
     * the file into a fresh Project. A read failure shows an error and also clears any project
     * that was active before.
     */
    private void OpenProjectButtonActionPerformed(java.awt.event.ActionEvent evt) {
        StageLabel.setText("Stage :");
        ProgressBar.setValue(0);
        //select project file & perform actual action
        JFileChooser fChooser = new JFileChooser();
        fChooser.setFileFilter(new PjtFileFilter());
        fChooser.setCurrentDirectory(new File(currentDir));
        // The return value of showDialog is not checked; the code acts on whether getSelectedFile
        // is non-null.
        fChooser.showDialog(this, "Select");
        File f = fChooser.getSelectedFile();
        // Stored before the null check, so the folder is remembered even when no file is chosen.
        currentDir = fChooser.getCurrentDirectory().getPath();
        if (f != null) {
            // Created with the name "newProject"; readFromFile then loads the stored settings from
            // the chosen path.
            Project pjt = new Project("newProject");
            if (pjt.readFromFile(f.getPath())) {
                setActiveProject(pjt);
            } else {
                //show messageDialog
                JOptionPane.showMessageDialog(this, "An error occured at the IO operation ", "Error", JOptionPane.ERROR_MESSAGE);
                //reset new
                setInactiveProject();
            }
        }
    }

    private void openProjectActionPerformed(ActionEvent evt) {
        StageLabel.setText("Stage :");
        // The button handler resets the label again and also resets the progress bar.
        OpenProjectButtonActionPerformed(evt);
    }

    private void ClearConsoleButtonActionPerformed(ActionEvent evt) {
        // Clears all text. Editability is set back to false afterwards so the console stays
        // read-only.
        mainConsole.setEditable(true);
        mainConsole.setText("");
        mainConsole.setEditable(false);
    }

    private void helpActionPerformed(ActionEvent evt) {
        // Lists the four steps in order: tool paths, project setup, build output in build/, and
        // running in the emulator.
        JOptionPane.showMessageDialog(this, "1. Converter -> Converter Settings...: choose the root folders of the Java SDK and of WTK 2.x.\n"
                + "2. File -> New Project... (or Open Project): choose the project directory, the GM6 file and the MIDlet's name, vendor and icon.\n"
                + "3. Build Project: converts the game, compiles, preverifies and writes the jar and JAD to <project directory>/build/.\n"
                + "4. Run Project: starts the MIDlet in the WTK emulator.", "Help", JOptionPane.INFORMATION_MESSAGE);
    }

    private void createProjectActionPerformed(ActionEvent evt) {
        StageLabel.setText("Stage :");
        // Clears the stage label and progress bar left by an earlier build.
        ProgressBar.setValue(0);
        //open project properties frame with starting new project and wait until closed
        JDialog dialog = new JDialog(this, "New project properties", true);
        // The new Project is passed to ProjectPropertiesFrame with true as the last argument. This
        // method does nothing after the modal dialog closes and never calls setActiveProject
        // itself.
        Project pjt = new Project("newProject");
        ProjectPropertiesFrame pjtFrame = new ProjectPropertiesFrame(this, pjt, dialog, true);
        dialog.setContentPane(pjtFrame.getContentPane());
        dialog.setPreferredSize(pjtFrame.getPreferredSize());
        dialog.setLocation((pjtFrame.getToolkit().getScreenSize().width / 2) - pjtFrame.getWidth() / 2, (pjtFrame.getToolkit().getScreenSize().height / 2) - pjtFrame.getHeight() / 2);
        dialog.setSize(pjtFrame.getSize());
        // As with the other dialogs, the title-bar close button does nothing, so closing is left
        // to the properties content.
        dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setVisible(true);


    }

    /**
     * Empty handler, wired to the Project menu in initComponents.
     */
    private void projectMenuActionPerformed(ActionEvent evt) {
    }

    public static void main(String args[]) {
        // The frame is created on the event dispatch thread, as Swing requires, so the
        // constructor's dialogs also run there.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new MainFrame().setVisible(true);
            }
        });
    }

    private javax.swing.JButton BuildProjectButton;
    private javax.swing.JButton ClearConsoleButton;
    private javax.swing.JButton OpenProjectButton;
    private javax.swing.JProgressBar ProgressBar;
    private javax.swing.JButton RunProjectButton;
    private javax.swing.JLabel StageLabel;
    private javax.swing.JMenuItem buildProject;
    private javax.swing.JMenu converterMenu;
    private javax.swing.JMenuItem converterSettings;
    private javax.swing.JMenuItem createProject;
    private javax.swing.JMenuItem exitProgram;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JSeparator fileseparator;
    private javax.swing.JMenuItem help;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JDialog jDialog1;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea mainConsole;
    private javax.swing.JMenuItem openProject;
    private javax.swing.JMenuItem pjtSettings;
    private javax.swing.JSeparator pjtseparator;
    private javax.swing.JMenu projectMenu;
    private javax.swing.JMenuItem runProject;

    public static Project getCurrentProject() {
        // May be null when no project is active or after a failed open.
        return currentProject;
    }

    public static Project getNewProject() {
        return newProject;
    }

    public void setInactiveProject() {
        // Both static fields are cleared. Build, Run and Project Properties are disabled in both
        // button and menu form, and the title loses the project name.
        currentProject = null;
        newProject = null;
        BuildProjectButton.setEnabled(false);
        RunProjectButton.setEnabled(false);
        buildProject.setEnabled(false);
        runProject.setEnabled(false);

        pjtSettings.setEnabled(false);
        setTitle("MellaNex(demo version)");
        // invalidate only marks the layout as needing validation; it does not repaint.
        invalidate();
    }

    public void setActiveProject(Project pjt) {
        // A null argument is ignored. Otherwise Build and Project Properties are enabled, and Run
        // follows sucessBuild, so a project just loaded from a file can run only if its flag is
        // already true.
        if (pjt != null) {
            currentProject = pjt;
            BuildProjectButton.setEnabled(true);
            // Set to true here, then immediately overridden by the sucessBuild check below.
            RunProjectButton.setEnabled(true);
            buildProject.setEnabled(true);
            //run is only available for a built project
            if (currentProject.sucessBuild) {
                runProject.setEnabled(true);
                RunProjectButton.setEnabled(true);
            } else {
                runProject.setEnabled(false);
                RunProjectButton.setEnabled(false);
            }
            pjtSettings.setEnabled(true);
            setTitle("MellaNex(demo version) - " + pjt.getName());
            invalidate();
            mainConsole.setForeground(gray);
            // Appended on every call, including after each build, so the console shows this line
            // even when no file was opened.
            mainConsole.append(" New project opened (" + pjt.getName() + ").\n");
        }
    }
}
