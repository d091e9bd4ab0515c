/*
 * Stand-in for the host program's parameter editor frame (com.brinoro.task.model.gui), which
 * cannot be had: a plain replacement with the members the Diameter editors call.
 */
package com.brinoro.task.model.gui.objectprops.paramcomp;

/**
 * The host's ordered list editor; the Diameter editors use only its resource keys
 * (OrderedListPanel.properties beside this class) for their button labels.
 */
public class OrderedListPanel {
}
