/*
 * Stand-in for the Swing helper library se.pureit.swing, which cannot be had: a small working
 * replacement over plain Swing with the members the Diameter editors call.
 */
package se.pureit.swing.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A table whose columns fit their content; the resize column takes the remaining width.
 */
public class FitTable extends JTable {

    private int resizeColumn = -1;

    /**
     * @param sortable whether rows can be sorted by clicking a column header
     */
    public FitTable(TableModel model, boolean sortable) {
        super(model);
        setAutoCreateRowSorter(sortable);
    }

    public void setResizeColumn(int column) {
        resizeColumn = column;
    }

    /**
     * Sizes every column but the resize column to its widest header or cell, then repaints.
     */
    public void resizeColumnsAndRepaint() {
        for (int col = 0; col < getColumnCount(); col++) {
            if (col == resizeColumn) {
                continue;
            }
            TableColumn column = getColumnModel().getColumn(col);
            TableCellRenderer header = getTableHeader().getDefaultRenderer();
            int width = header.getTableCellRendererComponent(this, column.getHeaderValue(), false, false, -1, col)
                    .getPreferredSize().width;
            for (int row = 0; row < getRowCount(); row++) {
                Component cell = prepareRenderer(getCellRenderer(row, col), row, col);
                width = Math.max(width, cell.getPreferredSize().width);
            }
            column.setPreferredWidth(width + 2 * getIntercellSpacing().width + 4);
        }
        doLayout();
        repaint();
    }
}
