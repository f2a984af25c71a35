/*
 * Zooms the viewer from scroll events, by 0.02 per event or by 0.001 with Shift held.
 */
package com.zendavel.viewer.frames.handlers;

import com.zendavel.viewer.frames.viewer.ImageOverScreenViewer;

import javafx.event.EventHandler;
import javafx.scene.input.ScrollEvent;

public class ZoomScrollHandler implements EventHandler<ScrollEvent> {

    private final static double ZOOM_STEP = 0.001;

    private final ImageOverScreenViewer imageViewer;

    public ZoomScrollHandler(ImageOverScreenViewer imageViewer) {
        this.imageViewer = imageViewer;
    }

    @Override
    public void handle(ScrollEvent scrollEvent) {
        double step = (scrollEvent.isShiftDown() ? ZOOM_STEP : ZOOM_STEP * 20);

        // Any positive vertical delta zooms in, and a zero or negative delta zooms out. Only the
        // sign is used; the delta's size does not change the step.
        if (scrollEvent.getDeltaY() > 0) {
            imageViewer.zoomIn(step);
        } else {
            imageViewer.zoomOut(step);
        }
    }

}
