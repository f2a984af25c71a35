/*
 * Pans the viewer in response to arrow-key presses. Each press moves it 10 units, or 1 unit with
 * Shift held.
 */
package com.zendavel.viewer.frames.handlers;

import com.zendavel.viewer.frames.viewer.ImageOverScreenViewer;

import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

public class MoveHandler implements EventHandler<KeyEvent> {

    private static final int STEP = 1;

    private final ImageOverScreenViewer imageViewer;

    public MoveHandler(ImageOverScreenViewer imageViewer) {
        this.imageViewer = imageViewer;
    }

    @Override
    public void handle(KeyEvent keyEvent) {
        // Shift selects the finer step: Shift+Up calls shiftY(-1), while a plain Up calls
        // shiftY(-10).
        int step = (keyEvent.isShiftDown() ? STEP : STEP * 10);

        // All other keys fall through with no effect, so this handler can share a window with
        // other key handlers.
        switch (keyEvent.getCode()) {
            case UP:
                imageViewer.shiftY(-step);
                break;
            case DOWN:
                imageViewer.shiftY(step);
                break;
            case RIGHT:
                imageViewer.shiftX(step);
                break;
            case LEFT:
                imageViewer.shiftX(-step);
                break;
        }
    }

}
