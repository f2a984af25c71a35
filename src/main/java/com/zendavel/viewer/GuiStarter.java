/*
 * JavaFX entry point: main launches the application, and start opens the control stage and brings
 * it to the front.
 */
package com.zendavel.viewer;

import com.zendavel.viewer.frames.MainStage;

import javafx.application.Application;
import javafx.stage.Stage;

public class GuiStarter extends Application {

  public void start( Stage primaryStage ) throws Exception {
    Stage mainStage = new MainStage();
    mainStage.show();
    mainStage.toFront();
  }

  public static void main( String[] args ) {
    Application.launch( args );
  }
}
