/*
 * Stand-in for Windows' user32 (JNA's com.sun.jna.platform.win32.User32) on Linux, where there is
 * no user32 and JNA's stdcall libraries can't be called. Built only off Windows (the pom's
 * not-windows profile), ahead of jna-platform. It holds only what the project calls and does on
 * X11 what Windows does with the two extended styles the viewer sets.
 */
package com.sun.jna.platform.win32;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.platform.unix.X11;

import java.util.HashMap;
import java.util.Map;

public interface User32 {
    User32 INSTANCE = new X11User32();

    int GWL_EXSTYLE = WinUser.GWL_EXSTYLE;

    int GetWindowLong(WinDef.HWND hWnd, int nIndex);

    int SetWindowLong(WinDef.HWND hWnd, int nIndex, int dwNewLong);
}

/**
 * Keeps each window's styles as Windows does. The HWND holds the X window id on X11.
 * WS_EX_TRANSPARENT gives the window an empty input shape, so the mouse passes through it.
 * WS_EX_LAYERED redraws the window whenever its opacity is set, as Windows redraws a layered
 * window: AWT on X11 only sets the opacity property and never repaints.
 */
final class X11User32 implements User32 {

    /** libXext's call that jna-platform's X11.Xext lacks. */
    interface Shape extends Library {
        Shape INSTANCE = Native.load("Xext", Shape.class);

        void XShapeCombineRectangles(X11.Display display, X11.Window window, int destKind, int xOff, int yOff,
                                     Pointer rectangles, int count, int op, int ordering);
    }

    private final Map<String, Integer> styles = new HashMap<>();

    private X11.Display display;

    @Override
    public synchronized int GetWindowLong(WinDef.HWND hWnd, int nIndex) {
        return styles.getOrDefault(Pointer.nativeValue(hWnd.getPointer()) + ":" + nIndex, 0);
    }

    @Override
    public synchronized int SetWindowLong(WinDef.HWND hWnd, int nIndex, int dwNewLong) {
        long window = Pointer.nativeValue(hWnd.getPointer());
        Integer stored = styles.put(window + ":" + nIndex, dwNewLong);
        int previous = stored == null ? 0 : stored;
        int added = dwNewLong & ~previous;
        if (nIndex == GWL_EXSTYLE) {
            if ((added & WinUser.WS_EX_TRANSPARENT) != 0) {
                if (display == null) {
                    display = X11.INSTANCE.XOpenDisplay(null);
                }
                // No rectangles: the input shape is empty.
                Shape.INSTANCE.XShapeCombineRectangles(display, new X11.Window(window), X11.Xext.ShapeInput, 0, 0,
                        null, 0, X11.Xext.ShapeSet, 0);
                X11.INSTANCE.XFlush(display);
            }
            if ((added & WinUser.WS_EX_LAYERED) != 0) {
                Thread redrawer = new Thread(() -> redrawOnOpacityChange(new X11.Window(window)), "layered-window-" + window);
                redrawer.setDaemon(true);
                redrawer.start();
            }
        }
        return previous;
    }

    /**
     * On a display connection of its own, answers each change of the window's opacity property
     * with an exposure of the whole window, which makes AWT call paint().
     */
    private static void redrawOnOpacityChange(X11.Window window) {
        X11 x11 = X11.INSTANCE;
        X11.Display display = x11.XOpenDisplay(null);
        X11.Atom opacity = x11.XInternAtom(display, "_NET_WM_WINDOW_OPACITY", false);
        x11.XSelectInput(display, window, new NativeLong(X11.PropertyChangeMask));
        x11.XFlush(display);
        X11.XEvent event = new X11.XEvent();
        while (true) {
            x11.XNextEvent(display, event);
            if (event.type == X11.PropertyNotify
                    && ((X11.XPropertyEvent) event.getTypedValue(X11.XPropertyEvent.class)).atom.longValue() == opacity.longValue()) {
                x11.XClearArea(display, window, 0, 0, 0, 0, 1);
                x11.XFlush(display);
            }
        }
    }
}
