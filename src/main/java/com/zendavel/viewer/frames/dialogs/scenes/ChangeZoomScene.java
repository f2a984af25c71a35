/*
 * Builds a zoom editor pane holding a number spinner that starts at the viewer's current zoom.
 * Every new spinner value is written back to the viewer's zoom property, and the spinner is
 * limited to the viewer's minimum and maximum zoom.
 */
package com.zendavel.viewer.frames.dialogs.scenes;

import com.zendavel.viewer.frames.components.number_spinner.NumberSpinner;
import com.zendavel.viewer.frames.viewer.ImageOverScreenViewer;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.scene.layout.BorderPane;

public class ChangeZoomScene extends BorderPane {

    private final ImageOverScreenViewer imageOverScreenViewer;

    public ChangeZoomScene(ImageOverScreenViewer imageOverScreenViewer) {
        this.imageOverScreenViewer = imageOverScreenViewer;
        initGui();
    }

    private void initGui() {
        setPadding(new Insets(4, 4, 4, 4));

        final ObjectProperty<Double> zoomProperty = imageOverScreenViewer.zoomProperty();
        // The spinner is seeded with the current zoom, steps by 0.01 and formats with at most four
        // fraction digits, so 1.5 shows as 1.5 and 1.23456 as 1.2346.
        NumberSpinner zoomField = new NumberSpinner(BigDecimal.valueOf(zoomProperty.getValue()), BigDecimal.valueOf(0.01), new DecimalFormat("##.####"));
        zoomField.setValueBounds(ImageOverScreenViewer.MIN_ZOOM, ImageOverScreenViewer.MAX_ZOOM);

        // The link runs one way only. Zoom changes made by keys or scrolling do not update the
        // spinner, so it shows the value it started with plus its own edits.
        zoomField.numberProperty().addListener(new ChangeListener<BigDecimal>() {
            @Override
            public void changed(ObservableValue<? extends BigDecimal> observableValue, BigDecimal oldValue, BigDecimal newValue) {
                zoomProperty.setValue(newValue.doubleValue());
            }
        });

        setCenter(zoomField);
    }

}
