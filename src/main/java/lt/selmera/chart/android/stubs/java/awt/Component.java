/*
 * Provides a minimal component base that keeps one listener reference per event kind and routes
 * events to them. Each add or remove call folds a listener into or out of that reference through
 * AWTEventMulticaster, so a field holds null, one listener, or a tree of them. dispatchEvent picks
 * the process method by event class and ID, and each process method picks the callback. Size,
 * bounds, background and cursor are fixed placeholders: zero extents, null values, and isShowing
 * is always true.
 */
package lt.selmera.chart.android.stubs.java.awt;

import lt.selmera.chart.android.stubs.java.awt.event.ComponentEvent;
import lt.selmera.chart.android.stubs.java.awt.event.ComponentListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseWheelListener;
import lt.selmera.chart.android.stubs.java.awt.image.ImageObserver;

public abstract class Component implements ImageObserver
{
    /**
     * Each field is null until a listener is added, and it returns to null once every registered
     * listener is removed.
     */
    private transient ComponentListener componentListener;
    private transient MouseListener mouseListener;
    private transient MouseMotionListener mouseMotionListener;
    private transient MouseWheelListener mouseWheelListener;

    public Color getBackground()
    {
        return null;
    }

    public Rectangle getBounds()
    {
        return new Rectangle(0, 0, 0, 0);
    }
    
    public int getHeight()
    {
        return 0;
    }

    public Dimension getSize()
    {
        return new Dimension(0,0);
    }

    public int getWidth()
    {
        return 0;
    }

    /**
     * A null listener is ignored. Adding the same listener twice registers it twice, so it is then
     * notified twice per event.
     */
    public void addComponentListener(ComponentListener cl)
    {
        if (cl == null)
            return;
        componentListener = AWTEventMulticaster.add(componentListener, cl);
    }

    /**
     * Adding and removing mouse, motion and wheel listeners is serialized on the component's
     * monitor.
     */
    public synchronized void addMouseListener(MouseListener l)
    {
        if (l == null)
            return;
        mouseListener = AWTEventMulticaster.add(mouseListener, l);
    }

    public synchronized void addMouseMotionListener(MouseMotionListener l)
    {
        if (l == null)
            return;
        mouseMotionListener = AWTEventMulticaster.add(mouseMotionListener, l);
    }
    
    public synchronized void addMouseWheelListener(MouseWheelListener l)
    {
        if (l == null)
            return;
        mouseWheelListener = AWTEventMulticaster.add(mouseWheelListener, l);
    }
    
    public void dispatchEvent(AWTEvent e)
    {
        // Only the five button and crossing IDs and the two motion IDs are routed here, and any
        // other mouse ID is dropped.
        if (e instanceof MouseEvent)
        {
            MouseEvent mouseEvent = (MouseEvent) e;
            switch (e.getID())
            {
            case MouseEvent.MOUSE_ENTERED:
            case MouseEvent.MOUSE_EXITED:
            case MouseEvent.MOUSE_CLICKED:
            case MouseEvent.MOUSE_PRESSED:
            case MouseEvent.MOUSE_RELEASED:
                processMouseEvent(mouseEvent);
                break;
            case MouseEvent.MOUSE_DRAGGED:
            case MouseEvent.MOUSE_MOVED:
                processMouseMotionEvent(mouseEvent);
                break;
            }
        }
        else if (e instanceof ComponentEvent)
        {
            // Every ComponentEvent goes to processComponentEvent, which delivers only
            // COMPONENT_RESIZED and ignores other IDs.
            ComponentEvent componentEvent = (ComponentEvent) e;
            processComponentEvent(componentEvent);
        }
    }

    public Cursor getCursor()
    {
        return null;
    }

    public void invalidate()
    {
    }

    public boolean isShowing()
    {
        return true;
    }

    protected void processComponentEvent(ComponentEvent componentEvent)
    {
        // The field is read once into a local so that the null check and the call use the same
        // reference, even if another thread reassigns the field between them.
        ComponentListener listener = componentListener;
        if (listener != null)
            if (componentEvent.getID() == ComponentEvent.COMPONENT_RESIZED)
                listener.componentResized(componentEvent);
    }

    protected void processMouseEvent(MouseEvent mouseEvent)
    {
        MouseListener listener = mouseListener;
        if (listener != null)
        {
            // IDs outside the five listed reach no callback.
            switch (mouseEvent.getID())
            {
            case MouseEvent.MOUSE_CLICKED:
                listener.mouseClicked(mouseEvent);
                break;
            case MouseEvent.MOUSE_ENTERED:
                listener.mouseEntered(mouseEvent);
                break;
            case MouseEvent.MOUSE_EXITED:
                listener.mouseExited(mouseEvent);
                break;
            case MouseEvent.MOUSE_PRESSED:
                listener.mousePressed(mouseEvent);
                break;
            case MouseEvent.MOUSE_RELEASED:
                listener.mouseReleased(mouseEvent);
                break;
            }
        }
    }
    
    protected void processMouseMotionEvent(MouseEvent mouseEvent)
    {
        // The field is read once into a local for the same reason as in processComponentEvent.
        MouseMotionListener listener = mouseMotionListener;
        if (listener != null)
        {
            switch (mouseEvent.getID())
            {
            case MouseEvent.MOUSE_DRAGGED:
                listener.mouseDragged(mouseEvent);
                break;
            case MouseEvent.MOUSE_MOVED:
                listener.mouseMoved(mouseEvent);
                break;
            }
        }
    }

    /**
     * Removing a listener that was never added leaves the field as it was, because
     * AWTEventMulticaster.remove returns its source when nothing matches.
     */
    public void removeComponentListener(ComponentListener cl)
    {
        if (cl == null)
            return;
        componentListener = AWTEventMulticaster.remove(componentListener, cl);
    }
    
    public synchronized void removeMouseListener(MouseListener l)
    {
        if (l == null)
            return;
        mouseListener = AWTEventMulticaster.remove(mouseListener, l);
    }

    public synchronized void removeMouseMotionListener(MouseMotionListener l)
    {
        if (l == null)
            return;
        mouseMotionListener = AWTEventMulticaster.remove(mouseMotionListener, l);
    }
    
    public synchronized void removeMouseWheelListener(MouseWheelListener l)
    {
        if (l == null)
            return;
        mouseWheelListener = AWTEventMulticaster.remove(mouseWheelListener, l);
    }

    public void repaint()
    {
    }

    /**
     * This has no effect, so getBackground still returns null afterwards.
     */
    public void setBackground(Color color)
    {
    }

    /**
     * This has no effect, so getCursor still returns null afterwards.
     */
    public void setCursor(Cursor cursor)
    {
    }
}
