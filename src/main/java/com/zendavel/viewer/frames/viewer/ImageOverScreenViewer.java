package com.zendavel.viewer.frames.viewer;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinUser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.imageio.ImageIO;
import javax.swing.JWindow;

import org.jnativehook.GlobalScreen;
import org.jnativehook.NativeHookException;

/**
 * Full-screen, always-on-top overlay of one image. Mouse clicks pass through it to the windows
 * beneath.
 */
public class ImageOverScreenViewer extends JWindow {
    public static final double MAX_ZOOM = 7;
    public static final double MIN_ZOOM = 0.05;
    private static final Color BACKGROUND_COLOR = new Color(0, 0, 0, 0);

    private float opacity;

    private Image image;

    private final ObjectProperty<Double> zoomProperty = new SimpleObjectProperty<>(1.0);

    private int xShift = 0;
    private int yShift = 0;

    public ImageOverScreenViewer() {
        setAlwaysOnTop(true);
        setBounds(getGraphicsConfiguration().getBounds());
        setFocusable(false);
        setBackground(BACKGROUND_COLOR);
        setOpacity(0.3f);
        // The window must be visible before setTransparent, because its native handle exists only
        // once it is displayable.
        setVisible(true);

        setTransparent(this);

        initMouseHandler();
        initZoomProperty();
    }

    private void initMouseHandler() {
        try {
            // Get the logger for "org.jnativehook" and set the level to off.
            Logger logger = Logger.getLogger(GlobalScreen.class.getPackage().getName());
            logger.setLevel(Level.OFF);

            GlobalScreen.registerNativeHook();
        } catch (NativeHookException ex) {
            System.err.println("There was a problem registering the native hook.");
            ex.printStackTrace();

            // Without the hook the overlay can never be panned, so the program exits.
            System.exit(1);
        }

        ImageMouseMoveListener imageMouseMoveListener = new ImageMouseMoveListener(this);
        GlobalScreen.addNativeMouseListener(imageMouseMoveListener);
        GlobalScreen.addNativeMouseMotionListener(imageMouseMoveListener);
        GlobalScreen.addNativeKeyListener(imageMouseMoveListener);
    }

    private double zoomValue() {
        return zoomProperty.getValue();
    }

    @Override
    public void paint(Graphics g) {
        if (image != null) {
            int windowWidth = getWidth();
            int windowHeight = getHeight();

            g.clearRect(0, 0, windowWidth, windowHeight);

            int imageDrawWidth = (int) (image.getWidth(null) * zoomValue());
            int imageDrawHeight = (int) (image.getHeight(null) * zoomValue());

            // Centres the scaled image, then adds the pan offset. Example: a 1920x1080 window and
            // an 800x600 image at zoom 1.5 draw 1200x900 at (360 + xShift, 90 + yShift).
            int imageDrawX = (windowWidth - imageDrawWidth) / 2 + xShift;
            int imageDrawY = (windowHeight - imageDrawHeight) / 2 + yShift;

            g.drawImage(image, imageDrawX, imageDrawY, imageDrawWidth, imageDrawHeight, null);
        } else {
            Font font = getFont().deriveFont(48.0f);
            g.setFont(font);
            g.setColor(Color.RED);

            String searchFileMessage = "Оберіть зображення";

            FontMetrics fontMetrics = g.getFontMetrics();
            g.drawString(
                    searchFileMessage,
                    (getWidth() - fontMetrics.stringWidth(searchFileMessage)) / 2,
                    (getHeight() - fontMetrics.getHeight()) / 2
            );
        }
    }

    public void setImage(Image image) {
        // Each new image starts at zoom 1 with no pan offset, so it is centred.
        setZoom(1);
        xShift = 0;
        yShift = 0;

        this.image = image;
        repaint();
    }

    public void setImage(File file) throws IOException {
        Image image = ImageIO.read(file);
        setImage(image);
    }

    @Override
    public void setOpacity(float opacity) {
        this.opacity = opacity;
        super.setOpacity(opacity);
    }

    private void setZoom(double zoom) {
        // Clamped to [0.05, 7], then rounded to four decimals: 7.3 becomes 7 and 1.23456 becomes
        // 1.2346.
        double boundedZoom = zoom < MIN_ZOOM ? MIN_ZOOM : zoom > MAX_ZOOM ? MAX_ZOOM : zoom;
        boundedZoom = round(boundedZoom);
        zoomProperty.setValue(boundedZoom);

        repaint();
    }

    public void zoomIn(double step) {
        // The step is relative to the current zoom: zoomIn(0.1) at zoom 2 gives 2.2. Likewise
        // zoomOut(0.1) at 2 gives 1.8, and zoomOut(1) or more lands on the 0.05 floor.
        setZoom(zoomValue() + zoomValue() * step);
    }

    public void zoomOut(double step) {
        setZoom(zoomValue() - zoomValue() * step);
    }

    public void shiftX(int x) {
        xShift += x;
        repaint();
    }

    public void shiftY(int y) {
        yShift += y;
        repaint();
    }

    private void initZoomProperty() {
        zoomProperty.addListener(new ChangeListener<>() {
            @Override
            public void changed(ObservableValue<? extends Double> observableValue, Double oldValue, Double newValue) {
                // Clamps values set from outside through zoomProperty(). Unlike setZoom, it does
                // not round.
                double boundedZoom = newValue < MIN_ZOOM ? MIN_ZOOM : newValue > MAX_ZOOM ? MAX_ZOOM : newValue;
                zoomProperty.setValue(boundedZoom);
                repaint();
            }
        });
    }

    public ObjectProperty<Double> zoomProperty() {
        return zoomProperty;
    }

    @Override
    public void repaint() {
        // Repaint requests in this class only re-apply the stored opacity.
        setOpacity(opacity);
    }

    private static void setTransparent(Component w) {
        WinDef.HWND hwnd = getHWnd(w);

        int wl = User32.INSTANCE.GetWindowLong(hwnd, User32.GWL_EXSTYLE);
        // WS_EX_TRANSPARENT together with WS_EX_LAYERED makes the window ignore mouse input, so
        // input reaches the windows beneath. The existing extended style bits are kept.
        wl = wl | WinUser.WS_EX_LAYERED | WinUser.WS_EX_TRANSPARENT;
        User32.INSTANCE.SetWindowLong(hwnd, User32.GWL_EXSTYLE, wl);
    }

    private static WinDef.HWND getHWnd(Component w) {
        WinDef.HWND hwnd = new WinDef.HWND();
        hwnd.setPointer(Native.getComponentPointer(w));
        return hwnd;
    }

    private static double round(double d) {
        return Math.round(d * 10000d) / 10000d;
    }


}
