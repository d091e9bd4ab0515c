/*
 * Stand-in for the host program's parameter editor frame (com.brinoro.task.model.gui), which
 * cannot be had: a plain replacement with the members the Diameter editors call.
 */
package com.brinoro.task.model.gui.objectprops;

import com.brinoro.task.model.TaskParameter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base of a task's own parameter editor: a form of labelled rows, filled from and applied to the
 * task's parameters.
 */
public abstract class AbstractTaskCustomParameterEditor extends JPanel {

    private TaskObjectPanel owner;
    private int rows;

    protected AbstractTaskCustomParameterEditor() {
        super(new GridBagLayout());
    }

    /** Builds the form. */
    protected abstract void initComponents();

    /** Shows one parameter's value in the form. */
    protected abstract void initTaskParameter(TaskParameter taskParameter);

    /** Sets one parameter's value from the form. */
    protected abstract void applyTaskParameter(TaskParameter taskParameter);

    protected void setOwner(TaskObjectPanel owner) {
        this.owner = owner;
    }

    /**
     * Builds the form inside the owner panel and fills it with the parameters.
     */
    public void initParameters(TaskObjectPanel owner, List<TaskParameter> parameters) {
        setOwner(owner);
        initComponents();
        for (TaskParameter parameter : parameters) {
            initTaskParameter(parameter);
        }
    }

    /**
     * Sets the parameters from the form.
     */
    public void applyParameters(List<TaskParameter> parameters) {
        for (TaskParameter parameter : parameters) {
            applyTaskParameter(parameter);
        }
    }

    protected void addLabelAndComponent(String name, String label, String tip, JComponent component, boolean fill,
            double weight) {
        component.setName(name);
        addLabelAndComponent(label, tip, component, fill, weight);
    }

    /**
     * Adds a row: the label, then the component, which fills the row's width when fill is set and
     * takes the weight's share of extra height; one that does not fill keeps its width when the
     * form is short of room.
     */
    protected void addLabelAndComponent(String label, String tip, JComponent component, boolean fill, double weight) {
        JLabel jLabel = new JLabel(label);
        jLabel.setToolTipText(tip);
        component.setToolTipText(tip);
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = rows++;
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.NORTHWEST;
        add(jLabel, c);
        c.gridx = 1;
        c.weightx = 1;
        c.weighty = weight;
        c.fill = !fill ? GridBagConstraints.NONE : weight > 0 ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        if (!fill) {
            component.setMinimumSize(component.getPreferredSize());
        }
        add(component, c);
    }
}
