/*
 * Builds a fixed-size control window that hosts MainScene and sits at the bottom-right of the
 * primary screen's usable area.
 */
package com.zendavel.viewer.frames;

import static com.zendavel.viewer.GuiTextConstants.MAIN_STAGE_TITLE;

import com.zendavel.viewer.frames.scenes.MainScene;

import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class MainStage extends Stage {
  public MainStage() {
    setTitle( MAIN_STAGE_TITLE );
    setWidth( 500 );
    setHeight( 300 );
    setResizable( false );

    Scene scene = new Scene( new MainScene() );
    setScene( scene );

    Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
    // Keep a 10 px margin from the right and bottom edges. For example, a width of 1920 gives x =
    // 1920 - 500 - 10 = 1410.
    setX( screenBounds.getWidth() - getWidth() - 10 );
    setY( screenBounds.getHeight() - getHeight() - 10 );

    setOnCloseRequest( new EventHandler<WindowEvent>() {
      @Override
      public void handle( final WindowEvent windowEvent ) {
        // End the whole JVM, not just this stage, so other windows of the program close too.
        System.exit( 0 );
      }
    } );
  }
}
