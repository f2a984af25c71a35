/*
 * Base for dialog windows that are utility-styled and window-modal, so the owner window gets no
 * input while the dialog is open. Style, modality and owner are fixed in the constructor, before
 * the stage can ever be shown.
 */
package com.zendavel.viewer.frames.dialogs;

import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

public abstract class ADialogStage extends Stage {

    public ADialogStage(Window ownerWindow) {
        initStyle(StageStyle.UTILITY);
        initModality(Modality.WINDOW_MODAL);
        initOwner(ownerWindow);
    }
}
