/*
 * Stand-in for the host program's parameter editor frame (com.brinoro.task.model.gui), which
 * cannot be had: a plain replacement with the members the Diameter editors call.
 */
package com.brinoro.task.model.gui.objectprops;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The host's panel that holds a task's parameter editor.
 */
public class TaskObjectPanel extends JPanel {

    public TaskObjectPanel(AbstractTaskCustomParameterEditor editor) {
        super(new BorderLayout());
        add(editor, BorderLayout.CENTER);
    }
}
