/*
 * Fixed window titles and user-facing labels, imported statically by the stages and scenes.
 */
package com.zendavel.viewer;

public interface GuiTextConstants {
    String MAIN_STAGE_TITLE = "Image Over Screen";
    String ZOOM_STAGE_TITLE = "Zoom";

    String SELECT_IMAGE = "Обрати зображення";
    String OPACITY = "Прозорість";
    String ZOOM = "Масштаб";
    String CHANGE = "Змінити";
}
