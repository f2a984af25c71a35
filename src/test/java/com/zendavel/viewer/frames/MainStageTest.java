/*
 * Checks the program end to end: one control stage and the overlay window it opens are created
 * once, and every test drives them through the JavaFX thread and then reads back the zoom
 * property, the zoom label and what the overlay paints. All work on scene nodes and the viewer
 * goes through onFx, which blocks the test thread until the FX thread has run it, so each
 * assertion sees the finished change. Pixel checks paint the overlay into an off-screen image and
 * search it for the solid test colour or for pure red. Tests share this state, so each relies on
 * the reset before it.
 */
package com.zendavel.viewer.frames;

import static com.zendavel.viewer.GuiTextConstants.CHANGE;
import static com.zendavel.viewer.GuiTextConstants.MAIN_STAGE_TITLE;
import static com.zendavel.viewer.GuiTextConstants.OPACITY;
import static com.zendavel.viewer.GuiTextConstants.SELECT_IMAGE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendavel.viewer.frames.components.number_spinner.NumberSpinner;
import com.zendavel.viewer.frames.dialogs.ChangeZoomDialog;
import com.zendavel.viewer.frames.scenes.MainScene;
import com.zendavel.viewer.frames.viewer.ImageOverScreenViewer;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the program as GuiStarter joins it, under an X display (stubs/x11-desktop), and checks what
 * the overlay draws by calling its paint() into an image.
 */
class MainStageTest {
    private static final int IMAGE_RGB = 0x20A040;
    private static final int IMAGE_WIDTH = 40;
    private static final int IMAGE_HEIGHT = 20;

    /**
     * Static so that the single startup step can write the test image here and every test can
     * still reach the folder.
     */
    @TempDir
    static Path folder;

    private static Stage stage;
    private static ImageOverScreenViewer viewer;
    private static File imageFile;

    @BeforeAll
    static void startProgram() throws Exception {
        // Platform.startup may run only once per JVM, which is why the stage and viewer are kept
        // in static fields.
        Platform.startup(() -> { });
        stage = onFx(() -> {
            Stage mainStage = new MainStage();
            mainStage.show();
            mainStage.toFront();
            return mainStage;
        });
        // The overlay is an AWT window, so it is found among AWT's windows, not JavaFX's; the test
        // fails here if none was opened.
        viewer = (ImageOverScreenViewer) Arrays.stream(java.awt.Window.getWindows())
                .filter(window -> window instanceof ImageOverScreenViewer).findFirst().orElseThrow();

        // A solid 40 by 20 block in one colour lets drawnImageOrigin find its top-left corner as
        // the first matching pixel.
        BufferedImage image = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < IMAGE_WIDTH; x++) {
            for (int y = 0; y < IMAGE_HEIGHT; y++) {
                image.setRGB(x, y, IMAGE_RGB);
            }
        }
        imageFile = folder.resolve("image.png").toFile();
        ImageIO.write(image, "png", imageFile);
    }

    @BeforeEach
    void showPrompt() throws Exception {
        // As at the start: no image, zoom 1, no pan.
        onFx(() -> viewer.setImage((java.awt.Image) null));
    }

    @Test
    void startOpensTheControlWindowAndTheOverlayWithItsPrompt() {
        assertEquals(MAIN_STAGE_TITLE, stage.getTitle());
        assertTrue(stage.isShowing());
        assertTrue(viewer.isShowing() && viewer.isAlwaysOnTop());
        // More than 100 pure-red pixels are taken as the prompt being drawn while no image is set.
        assertTrue(drawnRedPixels() > 100);
    }

    @Test
    void selectedImageIsDrawnCentredAtZoomOneAndAnUnreadableFileLeavesThePrompt() throws Exception {
        File notAnImage = Files.writeString(folder.resolve("not-an-image.png"), "text").toFile();
        onFx(() -> viewer.setImage(notAnImage));
        // A file that does not decode draws no image pixels and leaves the red prompt in place.
        assertNull(drawnImageOrigin());
        assertTrue(drawnRedPixels() > 100);

        onFx(() -> viewer.setImage(imageFile));
        // Integer division centres the block, e.g. an overlay 1920 wide gives x = (1920 - 40) / 2
        // = 940.
        assertEquals(new Point((viewer.getWidth() - IMAGE_WIDTH) / 2, (viewer.getHeight() - IMAGE_HEIGHT) / 2), drawnImageOrigin());
        assertEquals("1.0", zoomLabel().getText());

        // The chooser is private, so it is read by reflection from the scene root, which must be a
        // MainScene.
        Field chooser = MainScene.class.getDeclaredField("fileChooser");
        chooser.setAccessible(true);
        FileChooser.ExtensionFilter filter = ((FileChooser) chooser.get(stage.getScene().getRoot())).getExtensionFilters().get(0);
        assertEquals(SELECT_IMAGE, filter.getDescription());
        assertTrue(filter.getExtensions().containsAll(List.of("*.bmp", "*.jpg", "*.png")));
    }

    @Test
    void sliderSetsTheOverlayOpacityAndItsLabel() throws Exception {
        Slider slider = (Slider) stage.getScene().lookup(".slider");
        onFx(() -> slider.setValue(0.75));
        assertEquals(0.75f, viewer.getOpacity());
        // The scene formats with the default locale, so 0.75 may read 0,75.
        assertEquals(String.format("%s: %.2f", OPACITY, 0.75), nodes(Text.class).stream()
                .map(Text::getText).filter(text -> text.startsWith(OPACITY)).findFirst().orElseThrow());
    }

    @Test
    void zoomKeysZoomInAndOutByTwoPercentOrByATenthOfAPercentWithShift() throws Exception {
        // Each step multiplies the zoom and rounds to four decimals: 1.0404 × 0.98 = 1.019592
        // gives 1.0196, then × 0.98 gives 0.9992; with Shift, 0.9992 × 1.001 = 1.0001992 gives
        // 1.0002, and 1.0002 × 0.999 gives 0.9992.
        pressKey(KeyCode.EQUALS, false);
        assertZoom(1.02);
        pressKey(KeyCode.ADD, false);
        assertZoom(1.0404);
        pressKey(KeyCode.MINUS, false);
        assertZoom(1.0196);
        pressKey(KeyCode.SUBTRACT, false);
        assertZoom(0.9992);
        pressKey(KeyCode.EQUALS, true);
        assertZoom(1.0002);
        pressKey(KeyCode.MINUS, true);
        assertZoom(0.9992);
    }

    @Test
    void wheelUpZoomsInAndDownZoomsOut() throws Exception {
        // Positive deltaY zooms in; 1.02 × 0.98 = 0.9996.
        scroll(40);
        assertZoom(1.02);
        scroll(-40);
        assertZoom(0.9996);
    }

    @Test
    void arrowsMoveTheImageTenPixelsOrOneWithShift() throws Exception {
        onFx(() -> viewer.setImage(imageFile));
        Point centred = drawnImageOrigin();
        // Right moves 10 and Shift+Down 1, giving (+10, +1); then Shift+Left and Up give (+9, -9).
        pressKey(KeyCode.RIGHT, false);
        pressKey(KeyCode.DOWN, true);
        assertEquals(new Point(centred.x + 10, centred.y + 1), drawnImageOrigin());
        pressKey(KeyCode.LEFT, true);
        pressKey(KeyCode.UP, false);
        assertEquals(new Point(centred.x + 9, centred.y - 9), drawnImageOrigin());
    }

    @Test
    void dragWhileCtrlIsHeldPansTheImageAndAPlainDragDoesNot() throws Exception {
        onFx(() -> viewer.setImage(imageFile));
        Point centred = drawnImageOrigin();
        Robot robot = new Robot();
        robot.setAutoDelay(30);

        // Only the two Ctrl drags should count, so the image moves 20 + 5 = 25 pixels down and not
        // sideways.
        drag(robot, 30, 0);
        robot.keyPress(java.awt.event.KeyEvent.VK_CONTROL);
        drag(robot, 0, 20);
        robot.keyRelease(java.awt.event.KeyEvent.VK_CONTROL);
        drag(robot, 40, 0);
        robot.keyPress(java.awt.event.KeyEvent.VK_CONTROL);
        drag(robot, 0, 5);
        robot.keyRelease(java.awt.event.KeyEvent.VK_CONTROL);

        // The hook hands on events in order: once the last drag shows, the others have been seen.
        Point expected = new Point(centred.x, centred.y + 25);
        // Waits at most 100 × 50 ms, about five seconds, for the real mouse events to reach the
        // overlay.
        for (int i = 0; i < 100 && !expected.equals(drawnImageOrigin()); i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, drawnImageOrigin());
    }

    @Test
    void changeZoomDialogStepsAndTakesTypedZoomWithinBounds() throws Exception {
        Button change = nodes(Button.class).stream().filter(button -> CHANGE.equals(button.getText())).findFirst().orElseThrow();
        onFx(change::fire);
        ChangeZoomDialog dialog = (ChangeZoomDialog) javafx.stage.Window.getWindows().stream()
                .filter(window -> window instanceof ChangeZoomDialog).findFirst().orElseThrow();
        NumberSpinner spinner = (NumberSpinner) dialog.getScene().lookup("NumberSpinner");
        TextField field = (TextField) spinner.lookup(".text-field");
        // The spinner adds the up button before the down button, so the first button found is
        // taken as the up step.
        Button up = (Button) spinner.lookupAll(".button").iterator().next();
        assertEquals("1", field.getText());

        // The step moves the zoom from 1 to 1.01.
        onFx(up::fire);
        assertZoom(1.01);
        // The default locale's separator is used so that 2.5 is typed the way the field shows
        // numbers.
        type(field, new DecimalFormat("##.####").format(2.5));
        assertZoom(2.5);
        // 9 is above the upper bound and is held at 7.0; "abc" does not parse, so the field is put
        // back to "7".
        type(field, "9");
        assertZoom(7.0);
        type(field, "abc");
        assertZoom(7.0);
        assertEquals("7", field.getText());
        onFx(dialog::hide);
    }

    /**
     * The zoom rules that keys, wheel and dialog rest on.
     */
    @Nested
    class ZoomRules {
        @Test
        void stepIsRelativeToTheZoomAndRoundedToFourDecimals() throws Exception {
            // zoomIn(f) multiplies by 1 + f: 1 × 2 = 2, 2 × 1.1 = 2.2, and zoomOut gives 2.2 × (1
            // − 0.123456) = 1.9283968, rounded to 1.9284.
            onFx(() -> viewer.zoomIn(1));
            assertZoom(2.0);
            onFx(() -> viewer.zoomIn(0.1));
            assertZoom(2.2);
            onFx(() -> viewer.zoomOut(0.123456));
            assertZoom(1.9284);
        }

        @Test
        void zoomIsHeldWithinItsBoundsWhicheverWayItIsSet() throws Exception {
            // Zooming in by 10 would give 11 and zooming out by 1 would give 0; both are held at
            // 7.0 and 0.05, as is a value set straight on the property.
            onFx(() -> viewer.zoomIn(10));
            assertZoom(7.0);
            onFx(() -> viewer.zoomOut(1));
            assertZoom(0.05);
            onFx(() -> viewer.zoomProperty().setValue(9.0));
            assertZoom(7.0);
            onFx(() -> viewer.zoomProperty().setValue(0.01));
            assertZoom(0.05);

            // The viewer class in the frames package is checked too, including that its property
            // still reads the bounded value after dispose.
            com.zendavel.viewer.frames.ImageOverScreenViewer olderViewer =
                    onFx(com.zendavel.viewer.frames.ImageOverScreenViewer::new);
            onFx(() -> olderViewer.zoomProperty().setValue(9.0));
            olderViewer.dispose();
            assertEquals(7.0, olderViewer.zoomProperty().getValue());
        }

        @Test
        void newImageStartsAtZoomOneCentred() throws Exception {
            onFx(() -> viewer.setImage(imageFile));
            Point centred = drawnImageOrigin();
            onFx(() -> {
                viewer.zoomIn(1);
                viewer.shiftX(7);
            });
            // Setting the same file again resets both the zoom and the shift.
            onFx(() -> viewer.setImage(imageFile));
            assertZoom(1.0);
            assertEquals(centred, drawnImageOrigin());
        }
    }

    private static void assertZoom(double zoom) {
        // Checks the property within 1e-9 and the label exactly as Double.toString prints it, e.g.
        // 7 reads "7.0".
        assertEquals(zoom, viewer.zoomProperty().getValue(), 1e-9);
        assertEquals(Double.toString(zoom), zoomLabel().getText());
    }

    private static Label zoomLabel() {
        // The zoom label is the node right after this caption text in the caption's parent row.
        Text caption = nodes(Text.class).stream().filter(text -> text.getText().startsWith("Масштаб")).findFirst().orElseThrow();
        List<Node> row = caption.getParent().getChildrenUnmodifiable();
        return (Label) row.get(row.indexOf(caption) + 1);
    }

    private static <T extends Node> List<T> nodes(Class<T> type) {
        // Looks up every node under the root and keeps those of the given type, in lookup order.
        return stage.getScene().getRoot().lookupAll("*").stream().filter(type::isInstance).map(type::cast)
                .collect(Collectors.toList());
    }

    private static void pressKey(KeyCode code, boolean shift) throws Exception {
        // Fired at the stage with the Shift flag as given, so the stage's own key handlers see it
        // as a real key press.
        onFx(() -> Event.fireEvent(stage, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, shift, false, false, false)));
    }

    private static void scroll(double deltaY) throws Exception {
        // Only deltaY is set; every other position, delta and flag is zero or false.
        onFx(() -> Event.fireEvent(stage, new ScrollEvent(ScrollEvent.SCROLL, 0, 0, 0, 0, false, false, false, false,
                false, false, 0, deltaY, 0, 0, ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
                ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null)));
    }

    private static void type(TextField field, String text) throws Exception {
        onFx(() -> {
            field.setText(text);
            // The action event runs the field's onAction handler, which is how Enter commits the
            // typed text.
            field.fireEvent(new ActionEvent());
        });
    }

    /**
     * Presses the mouse away from the control window, drags by the given distance and releases.
     */
    private static void drag(Robot robot, int dx, int dy) {
        // A real mouse drag through a midpoint, so that the overlay gets at least one move between
        // press and release.
        robot.mouseMove(100, 100);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseMove(100 + dx / 2, 100 + dy / 2);
        robot.mouseMove(100 + dx, 100 + dy);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    private static BufferedImage drawn() {
        // Painting straight into an off-screen image reads what the overlay draws without
        // capturing the screen.
        BufferedImage canvas = new BufferedImage(viewer.getWidth(), viewer.getHeight(), BufferedImage.TYPE_INT_RGB);
        viewer.paint(canvas.getGraphics());
        return canvas;
    }

    private static Point drawnImageOrigin() {
        BufferedImage canvas = drawn();
        for (int y = 0; y < canvas.getHeight(); y++) {
            for (int x = 0; x < canvas.getWidth(); x++) {
                // The mask drops the alpha byte that getRGB returns, leaving only the colour.
                if ((canvas.getRGB(x, y) & 0xFFFFFF) == IMAGE_RGB) {
                    return new Point(x, y);
                }
            }
        }
        // No pixel of the test colour means no image is drawn.
        return null;
    }

    private static int drawnRedPixels() {
        BufferedImage canvas = drawn();
        int count = 0;
        for (int y = 0; y < canvas.getHeight(); y++) {
            for (int x = 0; x < canvas.getWidth(); x++) {
                // Counts pure red pixels only, so anti-aliased edges of the prompt are not
                // counted.
                count += (canvas.getRGB(x, y) & 0xFFFFFF) == 0xFF0000 ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Lets a lambda with no result throw checked exceptions.
     */
    private interface FxAction {
        void run() throws Exception;
    }

    /**
     * Wraps the action as a Callable that returns null, so both kinds of action share one path.
     */
    private static void onFx(FxAction action) throws Exception {
        onFx(() -> {
            action.run();
            return null;
        });
    }

    /**
     * The task is queued on the FX thread and get blocks until it has run, passing on its result
     * or its exception wrapped in an ExecutionException; called from the FX thread itself, it
     * would wait forever.
     */
    private static <T> T onFx(Callable<T> action) throws Exception {
        FutureTask<T> task = new FutureTask<>(action);
        Platform.runLater(task);
        return task.get();
    }
}
