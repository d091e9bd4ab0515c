/*
 * Stand-in for the Swing helper library se.pureit.swing, which cannot be had: a small working
 * replacement over plain Swing with the members the Diameter editors call.
 */
package se.pureit.swing.util;

import java.awt.Font;
import java.awt.KeyboardFocusManager;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public final class PureSwingUtil {

    private PureSwingUtil() {
    }

    /**
     * @return the typed text of an editable box, else the selected item's text (null when none)
     */
    public static String getJComboBoxValue(JComboBox box) {
        Object value = box.isEditable() ? box.getEditor().getItem() : box.getSelectedItem();
        return value == null ? null : value.toString();
    }

    /**
     * Lets Tab and Shift-Tab move the focus away from the component (a text area keeps them
     * otherwise).
     */
    public static void setFocusTraversalForTab(JComponent component) {
        component.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        component.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
    }

    public static Font getDefaultMonospacedFont(int style, int size) {
        return new Font(Font.MONOSPACED, style, size);
    }
}
