/*
 * Shows an image as a translucent, always-on-top, full-screen overlay that mouse input passes
 * through, using Win32 extended window styles via JNA. Callers hand it an image or file, then
 * adjust zoom and pixel offsets. Each change updates state and calls repaint, which re-applies the
 * stored opacity. Zoom lives in an observable property so outside code can bind to it, and both
 * setZoom and the property listener clamp it to the MIN_ZOOM to MAX_ZOOM range. Loading an image
 * resets zoom to 1 and offsets to 0.
 */
package com.zendavel.viewer.frames;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.imageio.ImageIO;
import javax.swing.JWindow;

public class ImageOverScreenViewer extends JWindow {

  /**
   * The constant MAX_ZOOM value.
   */
  public static final double MAX_ZOOM = 7;
  /**
   * The constant MIN_ZOOM value.
   */
  public static final double MIN_ZOOM = 0.05;

  // Win32 extended window style index and flags for a click-through layered window
  private static final int GWL_EXSTYLE = -20;
  private static final int WS_EX_LAYERED = 0x80000;
  private static final int WS_EX_TRANSPARENT = 0x20;

  /**
   * Fully transparent background (alpha 0), so only the drawn image or prompt is seen.
   */
  private static final Color BACKGROUND_COLOR = new Color( 0, true );
  /**
   * Last value given to setOpacity, kept so repaint can re-apply it.
   */
  private float opacity;
  private Image image;

  /**
   * Zoom factor, starting at 1 (original size).
   */
  private final ObjectProperty<Double> zoomProperty = new SimpleObjectProperty<>( (double) 1 );
  /**
   * Pixel offsets added to the centred position; they accumulate through shiftX/shiftY and are
   * reset by setImage.
   */
  private int xShift = 0;
  private int yShift = 0;

  public ImageOverScreenViewer() {
    setAlwaysOnTop( true );
    // Cover the whole screen of this window's graphics configuration.
    setBounds( getGraphicsConfiguration().getBounds() );
    setFocusable( false );
    setBackground( BACKGROUND_COLOR );
    setOpacity( 0.3f );
    // Shown before setTransparent so the component has a native window whose handle can be read.
    setVisible( true );
    setTransparent( this );
    initZoomProperty();
  }

  private double zoomValue() {
    return this.zoomProperty.getValue();
  }

  @Override
  public void paint( final Graphics g ) {
    if ( this.image != null ) {
      int windowWidth = getWidth();
      int windowHeight = getHeight();
      g.clearRect( 0, 0, windowWidth, windowHeight );
      int scaledWidth = (int) (this.image.getWidth( null ) * zoomValue());
      int scaledHeight = (int) (this.image.getHeight( null ) * zoomValue());
      // Centre the scaled image, then add the user offset. For example, a 1920-wide window and a
      // 1000-wide image at zoom 1.5 give 1500, so x = (1920-1500)/2 + xShift = 210 + xShift. An
      // image wider than the window starts at a negative x.
      int canvasXShift = (windowWidth - scaledWidth) / 2 + this.xShift;
      int canvasYShift = (windowHeight - scaledHeight) / 2 + this.yShift;
      g.drawImage( this.image, canvasXShift, canvasYShift, scaledWidth, scaledHeight, null );
    } else {
      // With no image loaded, draw a large red prompt centred in the window.
      Font f = getFont().deriveFont( 48f );
      g.setFont( f );
      g.setColor( Color.RED );
      String message = "Select image";
      FontMetrics metrics = g.getFontMetrics();
      g.drawString( "Select image",
          (getWidth() - metrics.stringWidth( message )) / 2,
          (getHeight() - metrics.getHeight()) / 2 );
    }
  }

  /**
   * Sets image to view.
   *
   * @param image the image
   */
  public void setImage( final Image image ) {
    // A new image starts unzoomed and centred.
    setZoom( 1.0 );
    this.xShift = 0;
    this.yShift = 0;
    this.image = image;
    repaint();
  }

  /**
   * Sets image to view.
   *
   * @param file the file
   * @throws IOException the io exception
   */
  public void setImage( final File file ) throws IOException {
    // ImageIO.read returns null when no registered reader handles the file, which leaves the
    // viewer with no image.
    Image image = ImageIO.read( file );
    setImage( image );
  }

  @Override
  public void setOpacity( final float opacity ) {
    this.opacity = opacity;
    super.setOpacity( opacity );
  }

  private void setZoom( double zoom ) {
    // Clamp, then round to four decimals. For example, 0.04 becomes 0.05 and 1.234567 becomes
    // 1.2346.
    zoom = zoom < MIN_ZOOM ? MIN_ZOOM : zoom > MAX_ZOOM ? MAX_ZOOM : zoom;
    zoom = round( zoom );
    this.zoomProperty.setValue( zoom );
    repaint();
  }

  /**
   * Zoom in.
   *
   * @param step the step value
   */
  public void zoomIn( double step ) {
    // Multiplicative step: zoom 2 with step 0.1 becomes 2.2, so each step changes size by the same
    // ratio.
    setZoom( zoomValue() + zoomValue() * step );
  }

  /**
   * Zoom out.
   *
   * @param step the step value
   */
  public void zoomOut( double step ) {
    // Zoom 2 with step 0.1 becomes 1.8. A step of 1 or more gives zero or less, which setZoom
    // raises to MIN_ZOOM.
    setZoom( zoomValue() - zoomValue() * step );
  }

  /**
   * Shift x.
   *
   * @param shift the shift value by x
   */
  public void shiftX( int shift ) {
    // Offsets have no bound, so the image can be moved fully off screen.
    this.xShift += shift;
    repaint();
  }

  /**
   * Shift y.
   *
   * @param shift the shift value by y
   */
  public void shiftY( int shift ) {
    this.yShift += shift;
    repaint();
  }

  private void initZoomProperty() {
    zoomProperty.addListener( new ChangeListener<Double>() {
      @Override
      public void changed( final ObservableValue<? extends Double> observableValue,
          final Double oldValue,
          final Double newValue ) {
        // Clamps values written from outside through zoomProperty(), which skip setZoom. Unlike
        // setZoom, it does not round.
        double value = newValue < MIN_ZOOM ? MIN_ZOOM : newValue > MAX_ZOOM ? MAX_ZOOM : newValue;
        zoomProperty.setValue( value );
        repaint();
      }
    } );
  }

  /**
   * Zoom property observable value.
   *
   * @return the observable value
   */
  public ObjectProperty<Double> zoomProperty() {
    return zoomProperty;
  }

  @Override
  public void repaint() {
    // Repainting is done by re-applying the stored opacity instead of the inherited repaint.
    setOpacity( this.opacity );
  }

  private static void setTransparent( Component w ) {
    WinDef.HWND hwnd = getHWnd( w );
    int wl = User32.INSTANCE.GetWindowLong( hwnd, GWL_EXSTYLE );
    // OR keeps the existing style bits while adding the layered and transparent flags, so clicks
    // fall through to windows beneath.
    wl = wl | WS_EX_LAYERED | WS_EX_TRANSPARENT;
    User32.INSTANCE.SetWindowLong( hwnd, GWL_EXSTYLE, wl );
  }

  private static WinDef.HWND getHWnd( Component w ) {
    WinDef.HWND hwnd = new WinDef.HWND();
    // Wrap the component's native pointer as an HWND for the User32 calls.
    hwnd.setPointer( Native.getComponentPointer( w ) );
    return hwnd;
  }

  private static double round( final double value ) {
    // For example, 1.23456 becomes 12345.6, rounds to 12346, then becomes 1.2346.
    return Math.round( value * 10000 ) / 10000.0;
  }
}
