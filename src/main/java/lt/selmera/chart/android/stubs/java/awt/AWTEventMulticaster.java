/*
 * Combines event listeners into a binary tree of pairs so that one reference can stand for any
 * number of them. The static add joins two listeners into a new node and skips nulls. The static
 * remove walks the tree by identity and rebuilds only the nodes whose children changed. Each
 * callback forwards the event to the first child and then the second, so a tree grown by
 * add(existing, newListener) notifies listeners in the order they were added.
 */
package lt.selmera.chart.android.stubs.java.awt;

import java.util.EventListener;

import lt.selmera.chart.android.stubs.java.awt.event.ActionEvent;
import lt.selmera.chart.android.stubs.java.awt.event.ActionListener;
import lt.selmera.chart.android.stubs.java.awt.event.ComponentEvent;
import lt.selmera.chart.android.stubs.java.awt.event.ComponentListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseWheelEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseWheelListener;

public class AWTEventMulticaster<EventListenerType extends EventListener> implements
                                                                          EventListener,
                                                                          MouseListener,
                                                                          MouseMotionListener,
                                                                          ActionListener,
                                                                          ComponentListener,
                                                                          MouseWheelListener
{
    /**
     * When a node is built through add, neither child is null, and either child may itself be a
     * node.
     */
    private final EventListenerType first;
    private final EventListenerType second;

    private AWTEventMulticaster(EventListenerType first, EventListenerType second)
    {
        this.first = first;
        this.second = second;
    }

    /**
     * If one argument is null, the other is returned without a wrapper. For example, add(null, a)
     * is a, add(a, b) is node(a, b), and add(node(a, b), c) is node(node(a, b), c).
     */
    public static <Type extends EventListener> Type add(Type first, Type second)
    {
        if (first == null)
            return second;
        else if (second == null)
            return first;
        else
            return (Type) new AWTEventMulticaster<Type>(first, second);
    }

    private EventListenerType remove(EventListenerType listener)
    {
        // A match on a direct child drops only that child, so removing a from node(a, a) leaves a
        // single a.
        if (first == listener)
            return second;
        if (second == listener)
            return first;
        // Otherwise both subtrees are searched. For example, removing b from node(node(a, b), c)
        // gives firstRemoved a and secondRemoved c.
        EventListenerType firstRemoved = (EventListenerType) remove(first, listener);
        EventListenerType secondRemoved = (EventListenerType) remove(second, listener);
        // If nothing matched, the existing node is returned instead of a rebuilt copy.
        if (first == firstRemoved && second == secondRemoved)
            return (EventListenerType) this;
        // add collapses a side that became null, so the example above ends as node(a, c).
        return (EventListenerType) add(firstRemoved, secondRemoved);
    }

    /**
     * Matching uses identity, so removing a listener that is equal to a registered one but not the
     * same object leaves the tree unchanged.
     */
    public static <Type extends EventListener> Type remove(Type source, Type target)
    {
        // Removing the whole source, or removing from nothing, gives null, which is the empty
        // state.
        if (source == target || source == null)
            return null;
        if (source instanceof AWTEventMulticaster)
            return (Type) ((AWTEventMulticaster<Type>) source).remove(target);
        else
            return source;
    }

    /**
     * Both children must implement ActionListener or the cast throws ClassCastException, and the
     * same holds for each forwarding method below with its own interface.
     */
    public void actionPerformed(ActionEvent event)
    {
        ((ActionListener) first).actionPerformed(event);
        ((ActionListener) second).actionPerformed(event);
    }

    public void componentResized(ComponentEvent event)
    {
        ((ComponentListener) first).componentResized(event);
        ((ComponentListener) second).componentResized(event);
    }

    public void mouseClicked(MouseEvent event)
    {
        ((MouseListener) first).mouseClicked(event);
        ((MouseListener) second).mouseClicked(event);
    }

    public void mouseDragged(MouseEvent event)
    {
        ((MouseMotionListener) first).mouseDragged(event);
        ((MouseMotionListener) second).mouseDragged(event);
    }

    public void mouseEntered(MouseEvent event)
    {
        ((MouseListener) first).mouseEntered(event);
        ((MouseListener) second).mouseEntered(event);
    }

    public void mouseExited(MouseEvent event)
    {
        ((MouseListener) first).mouseExited(event);
        ((MouseListener) second).mouseExited(event);
    }

    public void mouseMoved(MouseEvent event)
    {
        ((MouseMotionListener) first).mouseMoved(event);
        ((MouseMotionListener) second).mouseMoved(event);
    }

    public void mousePressed(MouseEvent event)
    {
        ((MouseListener) first).mousePressed(event);
        ((MouseListener) second).mousePressed(event);
    }

    public void mouseReleased(MouseEvent event)
    {
        ((MouseListener) first).mouseReleased(event);
        ((MouseListener) second).mouseReleased(event);
    }

    public void mouseWheelMoved(MouseWheelEvent event)
    {
        ((MouseWheelListener) first).mouseWheelMoved(event);
        ((MouseWheelListener) second).mouseWheelMoved(event);
    }




}
