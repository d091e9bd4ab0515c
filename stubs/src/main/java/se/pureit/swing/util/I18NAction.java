/*
 * Stand-in for the Swing helper library se.pureit.swing, which cannot be had: a small working
 * replacement over plain Swing with the members the Diameter editors call.
 */
package se.pureit.swing.util;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;

/**
 * An action named by a resource key, looked up in the properties bundle of the given class.
 */
public abstract class I18NAction extends AbstractAction {

    protected I18NAction(Class resourceClass, String key) {
        super(ResourceBundle.getBundle(resourceClass.getName()).getString(key));
    }

    public abstract void execute();

    @Override
    public void actionPerformed(ActionEvent e) {
        execute();
    }
}
