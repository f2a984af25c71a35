package com.zendavel.viewer.frames.viewer;

import java.awt.Point;

import org.jnativehook.keyboard.NativeKeyEvent;
import org.jnativehook.keyboard.NativeKeyListener;
import org.jnativehook.mouse.NativeMouseEvent;
import org.jnativehook.mouse.NativeMouseListener;
import org.jnativehook.mouse.NativeMouseMotionListener;

/**
 * Gets global native events because the overlay window lets clicks through and never takes focus.
 * Dragging pans the image only while one of the listed keys is held.
 */
public class ImageMouseMoveListener implements NativeMouseListener, NativeMouseMotionListener, NativeKeyListener {
    private static final int RIGHT_SHIFT_KEY_CODE = 54;
    private static final int LEFT_CTRL_KEY_CODE = 29;
    private static final int RIGHT_CTRL_KEY_CODE = 3613;

    private final ImageOverScreenViewer imageOverScreenViewer;

    private boolean panKeyPressed = false;

    private Point previousPoint;

    public ImageMouseMoveListener(ImageOverScreenViewer imageOverScreenViewer) {
        this.imageOverScreenViewer = imageOverScreenViewer;
    }

    @Override
    public void nativeMouseClicked(NativeMouseEvent nativeMouseEvent) {

    }

    @Override
    public void nativeMousePressed(NativeMouseEvent nativeMouseEvent) {
        // Drag deltas are measured from this point, so a drag relies on a preceding press.
        previousPoint = nativeMouseEvent.getPoint();
    }

    @Override
    public void nativeMouseReleased(NativeMouseEvent nativeMouseEvent) {

    }

    @Override
    public void nativeMouseMoved(NativeMouseEvent nativeMouseEvent) {

    }

    @Override
    public void nativeMouseDragged(NativeMouseEvent nativeMouseEvent) {
        Point newPoint = nativeMouseEvent.getPoint();
        int deltaX = newPoint.x - previousPoint.x;
        int deltaY = newPoint.y - previousPoint.y;
        // Updated even when not panning. Pressing a key mid-drag then moves the image only by the
        // motion after that, not from where the button went down.
        previousPoint = newPoint;
        if (panKeyPressed) {
            imageOverScreenViewer.shiftX(deltaX);
            imageOverScreenViewer.shiftY(deltaY);
        }
    }

    @Override
    public void nativeKeyPressed(NativeKeyEvent nativeKeyEvent) {
        System.out.println("nativeKeyPressed: " + nativeKeyEvent.getKeyCode());
        if (nativeKeyEvent.getKeyCode() == RIGHT_SHIFT_KEY_CODE ||
                nativeKeyEvent.getKeyCode() == RIGHT_CTRL_KEY_CODE ||
                nativeKeyEvent.getKeyCode() == LEFT_CTRL_KEY_CODE) {
            panKeyPressed = true;
        }
    }

    @Override
    public void nativeKeyReleased(NativeKeyEvent nativeKeyEvent) {
        if (nativeKeyEvent.getKeyCode() == RIGHT_SHIFT_KEY_CODE ||
                nativeKeyEvent.getKeyCode() == RIGHT_CTRL_KEY_CODE ||
                nativeKeyEvent.getKeyCode() == LEFT_CTRL_KEY_CODE) {
            // Releasing any one of the keys stops panning, even if another listed key is still
            // held.
            panKeyPressed = false;
        }
    }

    @Override
    public void nativeKeyTyped(NativeKeyEvent nativeKeyEvent) {

    }
}
