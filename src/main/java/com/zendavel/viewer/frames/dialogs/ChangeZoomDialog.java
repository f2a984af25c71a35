/*
 * Builds a small, fixed-size zoom dialog owned by a given window, whose only content is a zoom
 * editor wired to the given viewer.
 */
package com.zendavel.viewer.frames.dialogs;

import static com.zendavel.viewer.GuiTextConstants.ZOOM_STAGE_TITLE;

import com.zendavel.viewer.frames.dialogs.scenes.ChangeZoomScene;
import com.zendavel.viewer.frames.viewer.ImageOverScreenViewer;

import javafx.scene.Scene;
import javafx.stage.Window;

public class ChangeZoomDialog extends ADialogStage {

    /**
     * Sets only the window chrome; the public constructor chains here first and then attaches the
     * scene.
     */
    private ChangeZoomDialog(Window ownerWindow) {
        super(ownerWindow);
        setTitle(ZOOM_STAGE_TITLE);
        setWidth(100);
        setHeight(55);
        setResizable(false);
    }

    public ChangeZoomDialog(Window ownerWindow, ImageOverScreenViewer imageOverScreenViewer) {
        this(ownerWindow);
        Scene scene = new Scene(new ChangeZoomScene(imageOverScreenViewer));
        setScene(scene);
    }

}
