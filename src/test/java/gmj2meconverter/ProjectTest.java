package gmj2meconverter;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ConverterLogger logger = new ConverterLogger();

    File convert(byte[] gm6) throws Exception {
        File file = tmp.newFile("game.gm6");
        Files.write(file.toPath(), gm6);
        Project project = new Project(logger);
        assertTrue(logger.errorList.toString(), project.createProject(file.getPath(), tmp.getRoot() + "/source", "Bricks"));
        assertTrue(project.executeConversion());
        return new File(tmp.getRoot(), "source");
    }

    static byte[] example() throws Exception {
        return Files.readAllBytes(new File("example/bricks.gm6").toPath());
    }

    @Test
    public void exampleConvertsToImagesAndMidletSources() throws Exception {
        File source = convert(example());
        assertEquals(Arrays.asList("Converted 3 sprites (4 images), 4 objects, 2 rooms"), logger.messageList);
        assertEquals(0, ImageIO.read(new File(source, "res/sprites/2_0.png")).getRGB(0, 0) >>> 24);
        assertEquals(255, ImageIO.read(new File(source, "res/sprites/2_1.png")).getRGB(4, 4) >>> 24);
        assertEquals(255, ImageIO.read(new File(source, "res/sprites/0_0.png")).getRGB(0, 0) >>> 24);
        assertTrue(new File(source, "src/Bricks/GMCBricks.java").isFile());
    }

    @Test
    public void fileThatIsNotWholeGm6IsRefused() throws Exception {
        byte[] gm5 = {(byte) 0x91, (byte) 0xD5, 0x12, 0, 0x12, 2, 0, 0};
        byte[][] files = {"hello, world".getBytes(), gm5, Arrays.copyOf(example(), 5000)};
        String[] says = {"not a Game Maker file", "file version 530", "ends early"};
        for (int k = 0; k < files.length; k++) {
            File file = tmp.newFile("bad" + k + ".gm6");
            Files.write(file.toPath(), files[k]);
            logger.errorList.clear();
            assertFalse(new Project(logger).createProject(file.getPath(), tmp.getRoot() + "/s", "Bricks"));
            assertEquals(1, logger.errorList.size());
            assertTrue(logger.errorList.get(0).toString(), logger.errorList.get(0).toString().contains(says[k]));
        }
    }

    @Test
    public void argumentThatIsNotNumberLeavesActionOut() throws Exception {
        byte[] gm6 = example();
        String text = new String(gm6, "ISO-8859-1");
        int at = text.indexOf("\u0002\u0000\u0000\u000060");
        gm6[at + 4] = 'd';
        gm6[at + 5] = 'x';
        File source = convert(gm6);
        assertTrue(logger.errorList.contains("Object obj_ball, create event (0): action 102 not converted, its argument \"dx\" is not a number"));
        assertFalse(new String(Files.readAllBytes(new File(source, "src/Bricks/GMGame.java").toPath())).contains("act(102"));
    }

    @Test
    public void convertedGamePlays() throws Exception {
        File src = new File(convert(example()), "src/Bricks");
        File classes = tmp.newFolder("classes");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
                src + "/GMWorld.java", src + "/GMGame.java"));
        Class game = new URLClassLoader(new URL[] {classes.toURI().toURL()}).loadClass("Bricks.GMGame");
        Object world = game.newInstance();
        game.getMethod("start").invoke(world);
        Object ball = instances(world, 1).get(0);
        for (int k = 0; k < 60; k++) {
            game.getMethod("step").invoke(world);
        }
        assertEquals(8, instances(world, 2).size());
        // it went up to the right, took the last brick and bounced from it and from the right wall
        assertTrue(value(ball, "x") > 84 && value(ball, "y") < 150 && value(ball, "vspeed") > 0 && value(ball, "hspeed") < 0);

        Object paddle = instances(world, 0).get(0);
        game.getMethod("keyDown", int.class).invoke(world, 2);
        game.getMethod("step").invoke(world);
        assertEquals(68, value(paddle, "x"), 0);
        game.getMethod("keyUp", int.class).invoke(world, 2);
        game.getMethod("keyDown", int.class).invoke(world, 8);
        game.getMethod("step").invoke(world);
        assertEquals(2, instances(world, 1).size());

        ball.getClass().getField("y").setDouble(ball, 300);
        game.getMethod("step").invoke(world);
        assertEquals(9, instances(world, 2).size());
        assertEquals(150, value(instances(world, 1).get(0), "y"), 0);

        for (int k = 0; k < 2; k++) {
            game.getMethod("keyDown", int.class).invoke(world, 1);
            game.getMethod("step").invoke(world);
            assertEquals(1, game.getField("room").getInt(world));
        }
        assertEquals(18, instances(world, 2).size());
    }

    static Vector instances(Object world, int obj) throws Exception {
        Vector all = (Vector) world.getClass().getField("insts").get(world), found = new Vector();
        for (int k = 0; k < all.size(); k++) {
            if (all.get(k).getClass().getField("obj").getInt(all.get(k)) == obj) {
                found.add(all.get(k));
            }
        }
        return found;
    }

    static double value(Object inst, String field) throws Exception {
        return inst.getClass().getField(field).getDouble(inst);
    }
}
