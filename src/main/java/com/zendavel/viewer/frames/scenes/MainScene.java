/*
 * Builds the main control panel for an image-over-screen viewer that it creates and owns. The
 * panel has an image picker, an opacity slider, a zoom readout with a button that opens the zoom
 * dialog, and help text. The controls write to the viewer directly, and the readout follows the
 * viewer's zoom property through a binding. Key and scroll handlers are attached to whatever
 * window the pane ends up in, because no scene or window exists yet when the constructor runs.
 */
package com.zendavel.viewer.frames.scenes;

import static com.zendavel.viewer.GuiTextConstants.CHANGE;
import static com.zendavel.viewer.GuiTextConstants.SELECT_IMAGE;

import com.zendavel.viewer.frames.dialogs.ChangeZoomDialog;
import com.zendavel.viewer.frames.handlers.MoveHandler;
import com.zendavel.viewer.frames.handlers.ZoomKeyHandler;
import com.zendavel.viewer.frames.handlers.ZoomScrollHandler;
import com.zendavel.viewer.frames.viewer.ImageOverScreenViewer;

import java.io.File;
import java.io.IOException;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.converter.DoubleStringConverter;

public class MainScene extends BorderPane {

    /**
     * This single viewer is shared by the slider, the zoom readout, the zoom dialog and all three
     * input handlers.
     */
    private final ImageOverScreenViewer imageOverScreenViewer = new ImageOverScreenViewer();

    /**
     * The same chooser is reused for every pick; its one filter limits the listing to the listed
     * image extensions.
     */
    private final FileChooser fileChooser = new FileChooser();

    private Text opacityValueLabel = new Text();

    public MainScene() {
        initComponents();
    }

    private void initComponents() {
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(SELECT_IMAGE, "*.bmp", "*.jpg", "*.jpeg", "*.png", "*.gif", "*.PSD"));

        setPadding(new Insets(8, 8, 8, 8));

        initTop();
        initCenter();
        initListeners();
    }

    private void initTop() {
        Button selectImageButton = new Button(SELECT_IMAGE);
        selectImageButton.setFont(new Font(14));
        // This button, like the zoom button, is kept out of focus traversal so that it does not
        // hold the keyboard focus the window-level key handlers rely on.
        selectImageButton.setFocusTraversable(false);
        selectImageButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                selectImage();
            }
        });
        setTop(selectImageButton);
    }

    private void initCenter() {
        VBox vBox = new VBox(15);

        opacityValueLabel.setFont(new Font(16));
        // The slider runs from 0 to 1 and starts at 0.4. The empty requestFocus override stops it
        // from taking keyboard focus when asked, so arrow keys are not spent moving its thumb.
        Slider opacitySlider = new Slider(0, 1, 0.4) {
            @Override
            public void requestFocus() {
            }
        };
        opacitySlider.setShowTickMarks(true);
        opacitySlider.setShowTickLabels(true);
        opacitySlider.setMajorTickUnit(0.25f);
        opacitySlider.setBlockIncrement(0.1f);
        opacitySlider.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> ov, Number old_val, Number new_val) {
                // Each slider value goes to the viewer as a float and to the label with two
                // decimals in the default locale, so 0.4 reads 0.40.
                imageOverScreenViewer.setOpacity((float) new_val.doubleValue());
                opacityValueLabel.setText(String.format("Прозорість: %.2f", new_val));
            }
        });
        // This runs after the listener is registered, so that when the viewer's opacity differs
        // from the 0.4 start, the resulting change reaches both the viewer and the label.
        opacitySlider.setValue(imageOverScreenViewer.getOpacity());


        HBox zoomBox = new HBox(5);

        Text zoomLabel = new Text("Масштаб:");
        zoomLabel.setFont(new Font(16));

        Label zoomValue = new Label();
        zoomValue.setFont(new Font(16));
        zoomValue.setMinWidth(50);
        // The binding through DoubleStringConverter keeps the readout in step with every zoom
        // change, whether it comes from keys, scrolling or the dialog.
        zoomValue.textProperty().bindBidirectional(imageOverScreenViewer.zoomProperty(), new DoubleStringConverter());

        final Button changeZoomButton = new Button(CHANGE);
        changeZoomButton.setFocusTraversable(false);
        changeZoomButton.setFont(new Font(13));
        changeZoomButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                showChangeZoomDialog(changeZoomButton.localToScene(changeZoomButton.getBoundsInLocal()));
            }
        });

        zoomBox.getChildren().addAll(zoomLabel, zoomValue, changeZoomButton);

        Text helpText = new Text("Рухати зображення клавішами \"вверх\", \"вниз\", \"вправо\", \"вліво\".\n" +
                "Змінювати масштаб клавішами \"+\", \"-\" або колесом миші (лише для java 7).\n" +
                "Для зменшення кроку зажміть клавішу \"Shift\".");
        helpText.setFont(new Font(13));

        vBox.getChildren().addAll(opacityValueLabel, opacitySlider, zoomBox, helpText);
        setCenter(vBox);
    }

    /**
     * Walks the tree depth-first, setting the flag on the node and then on each descendant through
     * each Parent's unmodifiable child list.
     */
    private void setRecursiveFocusTraversable(Node node, boolean value) {
        node.setFocusTraversable(value);

        if (node instanceof Parent) {
            for (Node childNode : ((Parent) node).getChildrenUnmodifiable()) {
                setRecursiveFocusTraversable(childNode, value);
            }
        }
    }

    private void initListeners() {
        // The scene is attached only after construction, so the handlers are wired in two stages:
        // first wait for the scene, then for its window.
        sceneProperty().addListener(new ChangeListener<Scene>() {
            @Override
            public void changed(ObservableValue<? extends Scene> observableValue, Scene oldScene, Scene newScene) {
                newScene.windowProperty().addListener(new ChangeListener<Window>() {
                    @Override
                    public void changed(ObservableValue<? extends Window> observableValue, Window oldWindow, Window newWindow) {
                        // Handlers on the window receive key and scroll events that bubble up
                        // unconsumed from any node inside it. The two key handlers act on disjoint
                        // keys, so their order does not matter.
                        newWindow.addEventHandler(ScrollEvent.ANY, new ZoomScrollHandler(imageOverScreenViewer));
                        newWindow.addEventHandler(KeyEvent.KEY_PRESSED, new ZoomKeyHandler(imageOverScreenViewer));
                        newWindow.addEventHandler(KeyEvent.KEY_PRESSED, new MoveHandler(imageOverScreenViewer));
                    }
                });
            }
        });

    }

    private void selectImage() {
        // This call blocks until the chooser closes. A cancelled chooser returns null, and the
        // viewer is left untouched.
        File file = fileChooser.showOpenDialog(getScene().getWindow());
        if (file != null) {
            try {
                imageOverScreenViewer.setImage(file);
            } catch (IOException e) {
                // A file that fails to load is only reported as a stack trace on standard error.
                e.printStackTrace();
            }
        }
    }

    private void showChangeZoomDialog(Bounds bounds) {
        Window window = getScene().getWindow();
        // A new window-modal dialog is created on each click, and the main window gets no input
        // until that dialog is closed.
        Stage stage = new ChangeZoomDialog(window, imageOverScreenViewer);
        // The dialog is placed at the window's screen position plus the button's top-left corner
        // in scene coordinates. For example, a window at (200, 100) and a button at (90, 40) put
        // the dialog at (290, 140).
        stage.setX(window.getX() + bounds.getMinX());
        stage.setY(window.getY() + bounds.getMinY());
        stage.show();
    }


}
