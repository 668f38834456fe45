/*
 * UI tests that drive MainFrame the way a user would. Each test points the static config path at a
 * fresh temporary folder and builds the frame on the event thread. Buttons are clicked by
 * reflection inside FutureTasks on the event thread. A click that opens a modal dialog keeps its
 * task pending, so the test thread first polls the open windows to find, fill and close that
 * dialog, and only then waits on the task. The build and run tests use stub JDK and WTK folders,
 * and shell-script tools that flood both output streams.
 */
package mellanex;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the real MainFrame as a user does: its menu items and buttons, and the dialogs they open. */
public class MainFrameTest {
    /**
     * Resolved against the working directory; start() writes these two paths as the config's two
     * lines, JDK first.
     */
    static final String JDK = new File("stubs/jdk").getAbsolutePath();
    static final String WTK = new File("stubs/wtk").getAbsolutePath();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    MainFrame frame;

    @Before
    public void useOwnConfig() throws Exception {
        // CONFIG_FILE_NAME is static and shared, so it must be reset before any MainFrame is
        // built. The TemporaryFolder rule has already created the folder when this runs.
        MainFrame.CONFIG_FILE_NAME = tmp.getRoot() + "/gmc_config.conf";
    }

    @After
    public void close() {
        // frame stays null when a test fails before assigning it.
        if (frame != null) {
            frame.dispose();
        }
    }

    /**
     * Raw FutureTask lets the test thread block on get with a timeout and see any exception the
     * job threw on the event thread.
     */
    static FutureTask later(Callable job) {
        FutureTask task = new FutureTask(job);
        SwingUtilities.invokeLater(task);
        return task;
    }

    /** Clicks a button or menu item of the owner on the event thread; a modal dialog may keep it busy. */
    static FutureTask click(final Object owner, final String field) {
        return later(new Callable() {
            public Object call() throws Exception {
                // getDeclaredField looks only at the owner's own class. A field that is not an
                // AbstractButton fails with ClassCastException, and that surfaces through get.
                java.lang.reflect.Field f = owner.getClass().getDeclaredField(field);
                f.setAccessible(true);
                ((AbstractButton) f.get(owner)).doClick();
                return null;
            }
        });
    }

    static FutureTask click(final AbstractButton button) {
        return later(new Callable() {
            public Object call() {
                button.doClick();
                return null;
            }
        });
    }

    /**
     * Polls every 50 ms for up to 200 rounds, about ten seconds, for a showing JDialog whose title
     * matches exactly.
     */
    static JDialog dialog(String title) throws Exception {
        for (int k = 0; k < 200; k++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().equals(title)) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    /** Waits for a message dialog, closes it and returns its text. */
    static String message() throws Exception {
        for (int k = 0; k < 200; k++) {
            for (Window w : Window.getWindows()) {
                List panes = find(w, JOptionPane.class);
                // Takes the first showing window that holds a JOptionPane. Disposing it ends the
                // modal wait, so the click task blocked behind it can finish.
                if (w.isShowing() && panes.size() > 0) {
                    w.dispose();
                    return ((JOptionPane) panes.get(0)).getMessage().toString();
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message");
    }

    /**
     * Depth-first in component order, so fill and button see fields and buttons in layout order.
     */
    static List find(Container c, Class type) {
        List found = new ArrayList();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(child);
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    static AbstractButton button(Container c, String text) {
        for (Object b : find(c, AbstractButton.class)) {
            // Exact text match; the first match in tree order wins.
            if (((AbstractButton) b).getText().equals(text)) {
                return (AbstractButton) b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * The k-th value goes to the k-th text field. Extra fields keep their text, and more values
     * than fields throws IndexOutOfBoundsException.
     */
    static void fill(JDialog d, String... values) {
        List fields = find(d, JTextField.class);
        for (int k = 0; k < values.length; k++) {
            ((JTextField) fields.get(k)).setText(values[k]);
        }
    }

    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    MainFrame start() throws Exception {
        // With a config present the constructor finds the settings, so no first-start message
        // blocks it.
        Files.write(new File(MainFrame.CONFIG_FILE_NAME).toPath(), Arrays.asList(JDK, WTK));
        return (MainFrame) later(new Callable() {
            public Object call() {
                return new MainFrame();
            }
        }).get(10, TimeUnit.SECONDS);
    }

    /** File > New Project... with the example game; returns the project directory. */
    File newProject(MainFrame frame) throws Exception {
        File dir = new File(tmp.getRoot(), "pj");
        FutureTask task = click(frame, "createProject");
        JDialog d = dialog("New project properties");
        // Fields in order: project name, directory, .gm6 path, vendor, MIDlet name; the icon field
        // is left empty.
        fill(d, "Bricks", dir.getPath(), new File("example/bricks.gm6").getAbsolutePath(), "tests", "Bricks");
        click(button(d, "OK"));
        // Awaited only after OK, since the dialog blocks the menu click until it closes.
        task.get(10, TimeUnit.SECONDS);
        return dir;
    }

    /** A JDK or WTK whose bin/name writes more than a pipe holds to both streams, then its arguments, and exits with the code. */
    String noisyTool(String home, String name, int exitCode) throws Exception {
        File tool = new File(tmp.getRoot(), home + "/bin/" + name);
        tool.getParentFile().mkdirs();
        // yes repeats the line endlessly and head -c cuts it at 100000 bytes.
        String flood = "yes 0123456789012345678901234567890123456789012345678901234567890123456789 | head -c 100000";
        // Arguments go to stdout when exitCode is 0 and to stderr otherwise, so tests can check
        // that each stream is read.
        Files.write(tool.toPath(), Arrays.asList("#!/bin/sh", flood, flood + " >&2", "echo \"$@\" >&" + (exitCode == 0 ? 1 : 2), "exit " + exitCode));
        tool.setExecutable(true);
        // Returns tmp/home, the parent of bin, which is the form jdkPath and wtkPath take.
        return tool.getParentFile().getParent();
    }

    @Test
    public void converterSettingsAreCheckedSavedAndReadAtRestart() throws Exception {
        // The temp folder has no config yet, so the constructor shows a first-start message.
        // Construction finishes only after message() closes it.
        FutureTask first = later(new Callable() {
            public Object call() {
                return new MainFrame();
            }
        });
        assertTrue(message().contains("first start"));
        frame = (MainFrame) first.get(10, TimeUnit.SECONDS);
        File config = new File(MainFrame.CONFIG_FILE_NAME);

        FutureTask task = click(frame, "converterSettings");
        JDialog d = dialog("Converter properties");
        // The temporary root, still empty, serves as the JDK and holds no javac.exe, so the check
        // fails.
        fill(d, tmp.getRoot().getPath(), WTK);
        click(button(d, "OK"));
        assertTrue(message().contains("javac.exe"));
        // Two messages appear in this order; the second one ends the rejected save.
        assertEquals("Error in config", message());
        task.get(10, TimeUnit.SECONDS);
        // Rejected settings are not written.
        assertFalse(config.exists());

        task = click(frame, "converterSettings");
        d = dialog("Converter properties");
        fill(d, JDK, WTK);
        click(button(d, "OK"));
        task.get(10, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(JDK, WTK), Files.readAllLines(config.toPath()));

        // A new frame must read the saved config back into jdkPath and wtkPath.
        frame.dispose();
        frame = (MainFrame) later(new Callable() {
            public Object call() {
                return new MainFrame();
            }
        }).get(10, TimeUnit.SECONDS);
        assertEquals(JDK, frame.jdkPath);
        assertEquals(WTK, frame.wtkPath);
    }

    @Test
    public void clearConsoleEmptiesIt() throws Exception {
        frame = start();
        // Activating a project writes its name to the console, which gives Clear something to
        // remove.
        frame.setActiveProject(new Project("shown"));
        JTextArea console = (JTextArea) field(frame, "mainConsole");
        assertTrue(console.getText().contains("shown"));
        click(frame, "ClearConsoleButton").get(10, TimeUnit.SECONDS);
        assertEquals("", console.getText());
    }

    @Test
    public void helpTellsHowToUseTheProgram() throws Exception {
        frame = start();
        FutureTask task = click(frame, "help");
        String text = message();
        task.get(10, TimeUnit.SECONDS);
        assertTrue(text.contains("Converter Settings") && text.contains("Run Project") && text.contains("/build/"));
    }

    @Test
    public void newProjectIsSavedAndActivated() throws Exception {
        frame = start();
        File dir = newProject(frame);
        assertTrue(new File(dir, "Bricks.gpjt").isFile());
        assertTrue(new File(dir, "build/tmpclasses").isDirectory() && new File(dir, "build/classes").isDirectory());
        assertTrue(frame.getTitle().endsWith("Bricks"));
        assertTrue(((AbstractButton) field(frame, "BuildProjectButton")).isEnabled());
    }

    @Test
    public void openProjectReadsWhatNewProjectSaved() throws Exception {
        frame = start();
        File dir = newProject(frame);
        // Drops the active project so that only the open step can set it again.
        frame.setInactiveProject();
        FutureTask task = click(frame, "openProject");
        // The file chooser opens in a dialog titled Select.
        final JFileChooser chooser = (JFileChooser) find(dialog("Select"), JFileChooser.class).get(0);
        chooser.setSelectedFile(new File(dir, "Bricks.gpjt"));
        // approveSelection runs on the event thread and closes the modal chooser, which releases
        // the click task.
        later(new Callable() {
            public Object call() {
                chooser.approveSelection();
                return null;
            }
        });
        task.get(10, TimeUnit.SECONDS);
        Project p = MainFrame.getCurrentProject();
        // The icon path reads back empty because newProject fills only five fields.
        assertEquals(Arrays.asList("Bricks", "Bricks", dir.getPath(), new File("example/bricks.gm6").getAbsolutePath(), "tests", "Bricks", ""),
                Arrays.asList(p.getProjectFilename(), p.getName(), p.getProjectDir(), p.getGmfilePath(), p.getVendor(), p.getMidletName(), p.getMidletIconPath()));
    }

    @Test
    public void newProjectWithoutGm6FileIsRefused() throws Exception {
        frame = start();
        FutureTask task = click(frame, "createProject");
        JDialog d = dialog("New project properties");
        // The .gm6 field is empty. The message appears while the dialog stays open, so Cancel is
        // still needed to end the click.
        fill(d, "Bricks", tmp.getRoot().getPath(), "");
        click(button(d, "OK"));
        assertTrue(message().startsWith("Please fill in"));
        click(button(d, "Cancel"));
        task.get(10, TimeUnit.SECONDS);
        assertFalse(new File(tmp.getRoot(), "Bricks.gpjt").exists());
        assertNull(MainFrame.getCurrentProject());
    }

    @Test
    public void buildProjectMakesJarAndJad() throws Exception {
        frame = start();
        File dir = newProject(frame);
        // A real build with the stub JDK, allowed up to 120 seconds.
        click(frame, "BuildProjectButton").get(120, TimeUnit.SECONDS);
        assertTrue(((JTextArea) field(frame, "mainConsole")).getText().contains("Building completed without errors ."));
        assertTrue(new File(dir, "build/Bricks.jar").isFile());
        assertTrue(Files.readAllLines(new File(dir, "build/Bricks.jad").toPath()).contains("MIDlet-1: Bricks, /sprites/, Bricks.GMCBricks"));
        assertTrue(((AbstractButton) field(frame, "RunProjectButton")).isEnabled());

        // The failing javac echoes its arguments to stderr after a flood on both streams. Its
        // flags appear in the console only if the build reads both streams without stalling.
        frame.jdkPath = noisyTool("jdk", "javac.exe", 1);
        click(frame, "BuildProjectButton").get(20, TimeUnit.SECONDS);
        String console = ((JTextArea) field(frame, "mainConsole")).getText();
        assertTrue(console.contains("Compiler errors") && console.contains("-g:none -source 1.3") && console.contains("Error in compiler stage"));
        // A failed build disables Run again.
        assertFalse(((AbstractButton) field(frame, "RunProjectButton")).isEnabled());
    }

    @Test
    public void runProjectShowsTheEmulatorOutput() throws Exception {
        frame = start();
        File dir = newProject(frame);
        click(frame, "BuildProjectButton").get(120, TimeUnit.SECONDS);
        // The emulator exits with 0, so its arguments go to stdout after the flood.
        frame.wtkPath = noisyTool("wtk", "emulator.exe", 0);
        click(frame, "RunProjectButton").get(20, TimeUnit.SECONDS);
        // The emulator receives the built .jad path through -Xdescriptor.
        assertTrue(((JTextArea) field(frame, "mainConsole")).getText().contains("-Xdescriptor:" + dir + "/build/Bricks.jad"));
    }
}
