/*
 * Reads a Game Maker 6 file into memory and turns it into a MIDlet's images and Java sources in
 * two calls. createProject parses the whole file into sprite, object and room lists, and
 * executeConversion then writes them out, so it must run only after createProject returned true.
 * Parsing walks one little-endian ByteBuffer in file order through readGame, skipSection, actions
 * and treeNode, and any read past the end surfaces as a BufferUnderflowException. Sections that
 * are not converted are counted in skipped and reported later, and both steps report problems by
 * adding lines to the shared ConverterLogger.
 */
package gmj2meconverter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.zip.InflaterInputStream;

import javax.imageio.ImageIO;

/**
 * A Game Maker 6 game (.gm6, file format 600) read for conversion, and its conversion into the
 * images and Java sources of a MIDlet: res/sprites/ and src/&lt;midletName&gt;/ in the source folder.
 */
public class Project {
    private static final Charset ANSI = Charset.forName("windows-1252");
    /**
     * Indexed by an event's main number, so EVENTS[4] names collision events in logger lines.
     */
    private static final String[] EVENTS = {"create", "destroy", "alarm", "step", "collision", "keyboard", "mouse", "other", "draw", "key press", "key release"};
    /**
     * Indexed like skipped: entry 0 is read before the sprites, and the others are read between
     * the sprites and the objects in this order.
     */
    private static final String[] SKIPPED = {"sounds", "backgrounds", "paths", "scripts", "fonts", "time lines"};
    /** the converted actions of library 1, sorted */
    private static final int[] ACTIONS = {101, 102, 103, 104, 109, 113, 114, 201, 203, 221, 222, 223, 224};
    /**
     * Used with String.matches, so the whole argument must match: "-3", "+2.5", "7." and ".5"
     * pass, while "1e3" and "dx" do not.
     */
    private static final String NUMBER = "[-+]?(\\d+\\.?\\d*|\\.\\d+)";

    /**
     * Holds one sprite's size, origin, transparency flag and compressed subimages as byte arrays;
     * "no image" entries are not added to images.
     */
    private static class Sprite {
        int width, height, originX, originY;
        boolean transparent;
        ArrayList images = new ArrayList();
    }

    /**
     * sprite is an index into sprites as read from the file, and events holds Event entries in
     * file order.
     */
    private static class GMObject {
        String name;
        int sprite, depth;
        boolean visible;
        ArrayList events = new ArrayList();
    }

    /**
     * main is the position in the object's event list and sub the number read for it;
     * convertEvents combines them as main * 65536 + sub.
     */
    private static class Event {
        int main, sub;
        ArrayList actions;
    }

    /**
     * kinds and args hold up to eight parameters, and convertEvents reads only the first used of
     * them; kind 1 marks a text argument and kind 0 one that must be a number.
     */
    private static class Action {
        int library, id, used, applies;
        boolean relative;
        int[] kinds = new int[8];
        String[] args = new String[8];
    }

    /**
     * instances holds three ints per instance, the first three read for it in the file, copied in
     * that order to the generated roomInstances.
     */
    private static class Room {
        String caption;
        int width, height, speed, colour;
        boolean drawColour;
        int[] instances;
    }

    private ConverterLogger logger;
    /**
     * Holds the whole file and its read position; each reader below consumes from it, so the
     * readers must be called in file order.
     */
    private ByteBuffer in;
    private String sourceDir;
    private String midletName;
    /**
     * Holds the resource count for each SKIPPED entry; readGame fills it and executeConversion
     * logs it.
     */
    private int[] skipped = new int[SKIPPED.length];
    /**
     * sprites, objects and rooms keep a null for each absent slot, so list positions stay equal to
     * the indexes the file uses.
     */
    private ArrayList sprites = new ArrayList();
    private ArrayList objects = new ArrayList();
    private ArrayList rooms = new ArrayList();
    /**
     * Holds room indexes in play order; when it is empty, executeConversion lists the rooms in
     * index order.
     */
    private int[] roomOrder;

    public Project(ConverterLogger logger) {
        this.logger = logger;
    }

    /**
     * Reads the whole GM6 file and creates the source folders. False, with a line in the logger's
     * errorList, when the file can't be read or is not a whole GM6 file, or a folder can't be made.
     */
    public boolean createProject(String gmFile, String sourceDir, String midletName) {
        this.sourceDir = sourceDir;
        this.midletName = midletName;
        try {
            in = ByteBuffer.wrap(Files.readAllBytes(new File(gmFile).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        } catch (IOException ex) {
            logger.errorList.add("Unable to read the GM6 file " + gmFile);
            return false;
        }
        // Every getInt in the parse may throw BufferUnderflowException, and this one catch handles
        // it for the whole parse.
        try {
            // The first int must equal 1234321 and the second 600; otherwise nothing more is read.
            if (in.getInt() != 1234321) {
                logger.errorList.add(gmFile + " is not a Game Maker file");
                return false;
            }
            int version = in.getInt();
            if (version != 600) {
                logger.errorList.add(gmFile + " has file version " + version + ": only Game Maker 6 files (version 600) are converted");
                return false;
            }
            readGame();
        } catch (BufferUnderflowException ex) {
            logger.errorList.add(gmFile + " ends early: it is not a whole GM6 file");
            return false;
        }
        // Folders are made only after a successful parse; the mkdirs results are not used, and
        // isDirectory also accepts folders that already existed.
        File src = new File(sourceDir + File.separator + "src" + File.separator + midletName);
        File res = new File(sourceDir + File.separator + "res" + File.separator + "sprites");
        src.mkdirs();
        res.mkdirs();
        if (!src.isDirectory() || !res.isDirectory()) {
            logger.errorList.add("Unable to create the folders in " + sourceDir);
            return false;
        }
        return true;
    }

    /**
     * Throws BufferUnderflowException itself for a negative or too large length, so a corrupt
     * length read from the file ends in the "ends early" error instead of a failed array
     * allocation.
     */
    private byte[] bytes(int n) {
        if (n < 0 || n > in.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] b = new byte[n];
        in.get(b);
        return b;
    }

    /**
     * Reads a length-prefixed string: an int byte count, then that many bytes decoded as
     * windows-1252.
     */
    private String str() {
        return new String(bytes(in.getInt()), ANSI);
    }

    private boolean bool() {
        return in.getInt() != 0;
    }

    /** A compressed image, or null for the "no image" marker. */
    private byte[] image() {
        // Reads one int; -1 means no image, and any other value is followed by an int length and
        // that many bytes.
        return in.getInt() == -1 ? null : bytes(in.getInt());
    }

    private void readGame() {
        // game id and GUID; game settings: their version and 20 fields of 4 bytes, then the loading bar and image
        bytes(20);
        bytes(84);
        if (in.getInt() == 2) {
            image();
            image();
        }
        if (bool()) {
            image();
        }
        bytes(12);
        bytes(in.getInt());
        bytes(16);
        str();
        bytes(12);
        str();
        for (int n = in.getInt(); n > 0; n--) {
            str();
            str();
        }
        for (int n = in.getInt(); n > 0; n--) {
            str();
        }
        bytes(12);
        // The first SKIPPED section sits before the sprites, and its count lands in skipped[0].
        skipped[0] = skipSection(0);
        // Each resource section starts with an int that is read and ignored, followed by the count
        // of slots.
        in.getInt();
        for (int n = in.getInt(); n > 0; n--) {
            Sprite sp = null;
            // A false flag marks an empty slot; null is still added so that later slots keep their
            // index.
            if (bool()) {
                sp = new Sprite();
                str();
                in.getInt();
                sp.width = in.getInt();
                sp.height = in.getInt();
                bytes(16);
                sp.transparent = bool();
                bytes(16);
                sp.originX = in.getInt();
                sp.originY = in.getInt();
                for (int m = in.getInt(); m > 0; m--) {
                    byte[] img = image();
                    if (img != null) {
                        sp.images.add(img);
                    }
                }
            }
            sprites.add(sp);
        }
        // The remaining SKIPPED sections, 1 to 5, come between the sprites and the objects in
        // array order.
        for (int k = 1; k < SKIPPED.length; k++) {
            skipped[k] = skipSection(k);
        }
        in.getInt();
        for (int n = in.getInt(); n > 0; n--) {
            GMObject o = null;
            if (bool()) {
                o = new GMObject();
                o.name = str();
                in.getInt();
                o.sprite = in.getInt();
                bool();
                o.visible = bool();
                o.depth = in.getInt();
                bytes(12);
                // Main events run from 0 to last inclusive; each lists sub numbers, each followed
                // by its actions, until a -1.
                for (int e = 0, last = in.getInt(); e <= last; e++) {
                    for (int sub = in.getInt(); sub != -1; sub = in.getInt()) {
                        Event ev = new Event();
                        ev.main = e;
                        ev.sub = sub;
                        ev.actions = actions();
                        o.events.add(ev);
                    }
                }
            }
            objects.add(o);
        }
        in.getInt();
        for (int n = in.getInt(); n > 0; n--) {
            Room r = null;
            if (bool()) {
                r = new Room();
                str();
                in.getInt();
                r.caption = str();
                r.width = in.getInt();
                r.height = in.getInt();
                bytes(12);
                r.speed = in.getInt();
                bool();
                r.colour = in.getInt();
                r.drawColour = bool();
                str();
                bytes(in.getInt() * 40);
                bool();
                bytes(in.getInt() * 56);
                // Three ints are kept per instance, so 4 instances give an array of 12.
                r.instances = new int[3 * in.getInt()];
                for (int m = 0; m < r.instances.length; m += 3) {
                    r.instances[m] = in.getInt();
                    r.instances[m + 1] = in.getInt();
                    r.instances[m + 2] = in.getInt();
                    in.getInt();
                    str();
                    bool();
                }
                bytes(in.getInt() * 40);
                bytes(56);
            }
            rooms.add(r);
        }
        // last ids, game information, library creation code
        bytes(16);
        bool();
        str();
        bytes(32);
        str();
        in.getInt();
        for (int n = in.getInt(); n > 0; n--) {
            str();
        }
        in.getInt();
        // The play order is an int count followed by that many room indexes.
        roomOrder = new int[in.getInt()];
        for (int k = 0; k < roomOrder.length; k++) {
            roomOrder[k] = in.getInt();
        }
        // Eleven resource-tree roots close the file, and treeNode reads each one with its children
        // recursively.
        for (int k = 0; k < 11; k++) {
            treeNode();
        }
    }

    /**
     * Skips one tree node and, depth first, all nodes below it.
     */
    private void treeNode() {
        bytes(12);
        str();
        for (int n = in.getInt(); n > 0; n--) {
            treeNode();
        }
    }

    /** Reads past a section that is not converted; returns how many resources it holds. */
    private int skipSection(int kind) {
        // kind follows SKIPPED's index: kinds 0 to 4 each skip a fixed layout, and any other kind
        // reads a list of entries that each hold an int and an action list. Empty slots are passed
        // over and not counted.
        int count = 0;
        in.getInt();
        for (int n = in.getInt(); n > 0; n--) {
            if (!bool()) {
                continue;
            }
            count++;
            str();
            in.getInt();
            switch (kind) {
            case 0:
                in.getInt();
                str();
                str();
                if (bool()) {
                    bytes(in.getInt());
                }
                bytes(24);
                break;
            case 1:
                bytes(48);
                if (bool()) {
                    image();
                }
                break;
            case 2:
                bytes(24);
                bytes(in.getInt() * 24);
                break;
            case 3:
                str();
                break;
            case 4:
                str();
                bytes(20);
                break;
            default:
                for (int m = in.getInt(); m > 0; m--) {
                    in.getInt();
                    actions();
                }
            }
        }
        return count;
    }

    /**
     * Reads an ignored int and a count, then that many actions; library, id, argument kinds,
     * applies, relative and arguments are kept, and the other fields are read past.
     */
    private ArrayList actions() {
        ArrayList list = new ArrayList();
        in.getInt();
        for (int n = in.getInt(); n > 0; n--) {
            Action a = new Action();
            in.getInt();
            a.library = in.getInt();
            a.id = in.getInt();
            bytes(20);
            str();
            str();
            a.used = in.getInt();
            // Up to eight kinds and args fit, and the count read sets how many are filled.
            for (int k = 0, m = in.getInt(); k < m; k++) {
                a.kinds[k] = in.getInt();
            }
            a.applies = in.getInt();
            a.relative = bool();
            for (int k = 0, m = in.getInt(); k < m; k++) {
                a.args[k] = str();
            }
            bool();
            list.add(a);
        }
        return list;
    }

    /**
     * Writes the sprites' subimages as PNG files and the MIDlet's Java sources. What the game holds
     * and is not converted goes to the logger's errorList. False when a file can't be written.
     */
    public boolean executeConversion() {
        // Runs on what createProject parsed. Each resource table is built as the body of a Java
        // array initializer, with a trailing comma after every entry (which Java accepts) and a
        // null entry for every empty slot, so generated indexes match the file's.
        String res = sourceDir + File.separator + "res" + File.separator + "sprites" + File.separator;
        String src = sourceDir + File.separator + "src" + File.separator + midletName + File.separator;
        for (int k = 0; k < SKIPPED.length; k++) {
            if (skipped[k] > 0) {
                logger.errorList.add(skipped[k] + " " + SKIPPED[k] + " not converted");
            }
        }
        StringBuffer spr = new StringBuffer(), obj = new StringBuffer(), rm = new StringBuffer(), inst = new StringBuffer(), cap = new StringBuffer(), ord = new StringBuffer(), ev = new StringBuffer();
        int images = 0;
        int[] counts = new int[3];
        try {
            for (int s = 0; s < sprites.size(); s++) {
                Sprite sp = (Sprite) sprites.get(s);
                if (sp == null) {
                    spr.append("null, ");
                    continue;
                }
                counts[0]++;
                // Sprite rows are {width, height, originX, originY, image count}, and the sprite's
                // images are written as <sprite>_<image>.png, e.g. 2_1.png for sprite 2's second
                // image.
                spr.append("{" + sp.width + ", " + sp.height + ", " + sp.originX + ", " + sp.originY + ", " + sp.images.size() + "}, ");
                for (int k = 0; k < sp.images.size(); k++) {
                    // Each subimage is zlib-inflated and then decoded by ImageIO.
                    BufferedImage bmp = ImageIO.read(new InflaterInputStream(new ByteArrayInputStream((byte[]) sp.images.get(k))));
                    BufferedImage png = new BufferedImage(bmp.getWidth(), bmp.getHeight(), BufferedImage.TYPE_INT_ARGB);
                    // The bottom-left pixel gives the transparent colour: with the flag set, each
                    // pixel equal to it becomes 0, which is fully transparent in ARGB, and other
                    // pixels keep their value.
                    int corner = bmp.getRGB(0, bmp.getHeight() - 1);
                    for (int y = 0; y < bmp.getHeight(); y++) {
                        for (int x = 0; x < bmp.getWidth(); x++) {
                            int rgb = bmp.getRGB(x, y);
                            png.setRGB(x, y, sp.transparent && rgb == corner ? 0 : rgb);
                        }
                    }
                    ImageIO.write(png, "png", new File(res + s + "_" + k + ".png"));
                    images++;
                }
            }
            for (int o = 0; o < objects.size(); o++) {
                GMObject object = (GMObject) objects.get(o);
                if (object == null) {
                    obj.append("null, ");
                    continue;
                }
                counts[1]++;
                obj.append("{" + object.sprite + ", " + (object.visible ? 1 : 0) + ", " + object.depth + "}, ");
                // Each object gets a case of the generated event method, switching on ev * 65536 +
                // sub to match the case labels that convertEvents writes.
                ev.append("        case " + o + ":\n            switch (ev * 65536 + sub) {\n");
                convertEvents(object, ev);
                ev.append("            }\n            break;\n");
            }
            for (int r = 0; r < rooms.size(); r++) {
                Room room = (Room) rooms.get(r);
                if (room == null) {
                    rm.append("null, ");
                    cap.append("null, ");
                    inst.append("null, ");
                    continue;
                }
                counts[2]++;
                rm.append("{" + room.width + ", " + room.height + ", " + room.speed + ", " + room.colour + ", " + (room.drawColour ? 1 : 0) + "}, ");
                cap.append(quote(room.caption) + ", ");
                inst.append("{");
                for (int k = 0; k < room.instances.length; k++) {
                    inst.append(room.instances[k] + ", ");
                }
                inst.append("}, ");
                // With no stored order, room indexes are used in list order, empty slots included.
                if (roomOrder.length == 0) {
                    ord.append(r + ", ");
                }
            }
            for (int k = 0; k < roomOrder.length; k++) {
                ord.append(roomOrder[k] + ", ");
            }
            // The generated class fills the tables in its constructor and dispatches events by the
            // object index in self.obj.
            write(src + "GMGame.java", "package " + midletName + ";\n\n"
                    + "/** The converted game: its sprites, objects and rooms, and the objects' events. */\n"
                    + "public class GMGame extends GMWorld {\n\n    public GMGame() {\n"
                    + "        sprites = new int[][] {" + spr + "};\n        objects = new int[][] {" + obj + "};\n"
                    + "        rooms = new int[][] {" + rm + "};\n        captions = new String[] {" + cap + "};\n"
                    + "        roomInstances = new int[][] {" + inst + "};\n        order = new int[] {" + ord + "};\n    }\n\n"
                    + "    protected void event(Inst self, int ev, int sub, Inst other) {\n        switch (self.obj) {\n" + ev
                    + "        }\n    }\n}\n");
            // The other two sources come from templates, and the second is named after the MIDlet,
            // e.g. GMCBricks.java.
            write(src + "GMWorld.java", template("GMWorld"));
            write(src + "GMC" + midletName + ".java", template("GMC"));
        } catch (IOException ex) {
            logger.errorList.add("Unable to write the converted game: " + ex.getMessage());
            return false;
        }
        logger.messageList.add("Converted " + counts[0] + " sprites (" + images + " images), " + counts[1] + " objects, " + counts[2] + " rooms");
        return true;
    }

    /** Appends the cases of the object's converted events; each other event or action gets an error line. */
    private void convertEvents(GMObject object, StringBuffer ev) {
        // Only these events are kept, by EVENTS' order: create, step and other with sub 0, every
        // collision, and keyboard or key press with sub 13, 32 or 37 to 40. For each action,
        // arguments of kind 1 become text and the others fill up to three numbers, padded with 0:
        // kinds {0, 1, 0} with args {"4", "hi", "-2"} give act(id, applies, self, other, relative,
        // "hi", 4, -2, 0).
        for (int e = 0; e < object.events.size(); e++) {
            Event event = (Event) object.events.get(e);
            String name = "Object " + object.name + ", " + EVENTS[event.main] + " event (" + event.sub + ")";
            int main = event.main, sub = event.sub;
            boolean key = sub == 13 || sub == 32 || sub >= 37 && sub <= 40;
            if (!((main == 0 || main == 3 || main == 7) && sub == 0 || main == 4 || (main == 5 || main == 9) && key)) {
                logger.errorList.add(name + " not converted");
                continue;
            }
            // For example, key press (9) with sub 32 gives case 589856, as 9 * 65536 + 32.
            ev.append("            case " + (main * 65536 + sub) + ":\n");
            for (int k = 0; k < event.actions.size(); k++) {
                Action a = (Action) event.actions.get(k);
                // Actions of library 1 with id 605 are dropped without an error line.
                if (a.library == 1 && a.id == 605) {
                    continue;
                }
                String text = "null", numbers = "", notNumber = null;
                int count = 0;
                for (int i = 0; i < a.used; i++) {
                    String arg = a.args[i].trim();
                    if (a.kinds[i] == 1) {
                        // Only the last text argument is kept, and it is quoted untrimmed.
                        text = quote(a.args[i]);
                    } else if (count++ < 3) {
                        numbers += ", " + arg;
                    }
                    // Only kind 0 is checked, on the trimmed argument; when several fail, the last
                    // one is reported.
                    if (a.kinds[i] == 0 && !arg.matches(NUMBER)) {
                        notNumber = arg;
                    }
                }
                for (; count < 3; count++) {
                    numbers += ", 0";
                }
                // ACTIONS must stay sorted for binarySearch; an action outside it is reported even
                // when its arguments are numbers.
                if (a.library != 1 || Arrays.binarySearch(ACTIONS, a.id) < 0) {
                    logger.errorList.add(name + ": action " + a.id + " not converted");
                } else if (notNumber != null) {
                    logger.errorList.add(name + ": action " + a.id + " not converted, its argument \"" + notNumber + "\" is not a number");
                } else {
                    ev.append("                act(" + a.id + ", " + a.applies + ", self, other, " + a.relative + ", " + text + numbers + ");\n");
                }
            }
            // Every kept event's case ends with break, even when all its actions were left out.
            ev.append("                break;\n");
        }
    }

    /** A Java string literal for the text. */
    private static String quote(String text) {
        StringBuffer b = new StringBuffer("\"");
        for (int k = 0; k < text.length(); k++) {
            char c = text.charAt(k);
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 32 || c > 126) {
                b.append(c < 32 ? String.format("\\%03o", (int) c) : String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    private String template(String name) {
        // Reads the whole resource <name>.java.txt found next to this class, where the \A
        // delimiter makes Scanner return it as one token, and puts the MIDlet name in place of
        // each %P%.
        return new Scanner(getClass().getResourceAsStream(name + ".java.txt"), "UTF-8").useDelimiter("\\A").next().replace("%P%", midletName);
    }

    private static void write(String path, String text) throws IOException {
        // Writes with the platform's default charset and replaces any existing file.
        FileWriter writer = new FileWriter(path);
        writer.write(text);
        writer.close();
    }
}
