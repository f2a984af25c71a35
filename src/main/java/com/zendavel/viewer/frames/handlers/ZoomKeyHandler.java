/*
 * Zooms the viewer with the plus and minus keys, on either the main keyboard or the numeric
 * keypad.
 */
package com.zendavel.viewer.frames.handlers;

import com.zendavel.viewer.frames.viewer.ImageOverScreenViewer;

import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

public class ZoomKeyHandler implements EventHandler<KeyEvent> {

    private static final double ZOOM_STEP = 0.001;

    private final ImageOverScreenViewer imageViewer;

    public ZoomKeyHandler(ImageOverScreenViewer imageViewer) {
        this.imageViewer = imageViewer;
    }

    @Override
    public void handle(KeyEvent keyEvent) {
        // Shift gives the fine step of 0.001; otherwise each press changes the zoom by 0.001 * 20
        // = 0.02.
        double step = (keyEvent.isShiftDown() ? ZOOM_STEP : ZOOM_STEP * 20);

        // Keys other than these four are ignored.
        switch (keyEvent.getCode()) {
            case ADD:
            case EQUALS:// == "+"
                imageViewer.zoomIn(step);
                break;
            case SUBTRACT:
            case MINUS:
                imageViewer.zoomOut(step);
                break;
        }
    }
}
