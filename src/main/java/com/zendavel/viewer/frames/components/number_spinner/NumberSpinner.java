package com.zendavel.viewer.frames.components.number_spinner;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParsePosition;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

/**
 * A text field that shows a number in the given format, with a button that steps it up and one
 * that steps it down. A number typed and confirmed with Enter is set; text that does not parse is
 * put back to the current number.
 */
public class NumberSpinner extends HBox {

    private final ObjectProperty<BigDecimal> number = new SimpleObjectProperty<>();

    private final NumberFormat format;

    private final TextField textField = new TextField();

    private BigDecimal minValue;
    private BigDecimal maxValue;

    public NumberSpinner(BigDecimal value, final BigDecimal stepWidth, NumberFormat format) {
        this.format = format;
        setNumber(value);

        textField.setPrefColumnCount(4);
        HBox.setHgrow(textField, Priority.ALWAYS);
        textField.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                commitText();
            }
        });

        VBox buttons = new VBox(createStepButton("▲", stepWidth), createStepButton("▼", stepWidth.negate()));
        getChildren().addAll(textField, buttons);
    }

    private Button createStepButton(String caption, final BigDecimal step) {
        Button button = new Button(caption);
        button.setFocusTraversable(false);
        button.setFont(new Font(6));
        button.setPadding(new Insets(0, 3, 0, 3));
        button.setMaxHeight(Double.MAX_VALUE);
        VBox.setVgrow(button, Priority.ALWAYS);
        button.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                setNumber(number.get().add(step));
            }
        });
        return button;
    }

    /**
     * Numbers set later, by the buttons or typed, are held within these bounds.
     */
    public void setValueBounds(double min, double max) {
        minValue = BigDecimal.valueOf(min);
        maxValue = BigDecimal.valueOf(max);
    }

    public ObjectProperty<BigDecimal> numberProperty() {
        return number;
    }

    private void commitText() {
        String text = textField.getText().trim();
        ParsePosition position = new ParsePosition(0);
        Number typed = format.parse(text, position);
        // Only text that parses to its end is a number: "abc" or "2x" are put back.
        if (typed != null && position.getIndex() == text.length()) {
            setNumber(new BigDecimal(typed.toString()));
        } else {
            setNumber(number.get());
        }
    }

    private void setNumber(BigDecimal value) {
        if (minValue != null && value.compareTo(minValue) < 0) {
            value = minValue;
        } else if (maxValue != null && value.compareTo(maxValue) > 0) {
            value = maxValue;
        }
        number.set(value);
        textField.setText(format.format(value));
    }
}
