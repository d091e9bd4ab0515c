/*
 * A Swing editor base class for Diameter task parameters. Subclasses call the init*Component
 * methods to build a timeout field, a session id field, an AVP table with buttons, and an
 * expected-result-codes field. initDefaultParameters copies each named TaskParameter into its
 * component, and applyDefaultParameters writes the edited values back. The table is backed by
 * AvpModel, a list of DiameterTextAvp rows. The add, delete and move buttons and the Ctrl+C/X/V
 * keys change that list, and updateActionStates then re-enables the buttons to match the current
 * selection.
 */
package com.brinoro.task.tasks.diameter.impl;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.model.gui.objectprops.AbstractTaskCustomParameterEditor;
import com.brinoro.task.model.gui.objectprops.TaskObjectPanel;
import com.brinoro.task.model.gui.objectprops.paramcomp.OrderedListPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import se.pureit.swing.table.FitTable;
import se.pureit.swing.textfield.ValidateTextField;
import se.pureit.swing.util.I18NAction;

/**
 * Default editor for auth or accounting messages. Supports additional AVPs
 * only.
 */
public abstract class AbstractDiameterTaskParameterEditor extends AbstractTaskCustomParameterEditor {
	
	/** Subclasses should use this to "talk" to owner (typically for updateOwnerMessage) */
	protected TaskObjectPanel owner;

	// GUI components
	private JTextField sessionIdTF;

    /**
     * Created only by initTimeoutComponent; the "Timeout" branches of initDefaultParameters and
     * applyDefaultParameters use it unchecked, so that method must run before a "Timeout"
     * parameter is loaded or applied.
     */
    private ParameterIntegerField timeoutTF;

	/**
	 * Built once in the constructor, holding the scrolled table and the button row, and reused
	 * each time initDefaultComponents is called.
	 */
	private final JPanel avpPanel;
	/**
	 * The model and table are created at field initialization, before the constructor body runs,
	 * so createControls and the actions can refer to both.
	 */
	private final AvpModel tableModel = new AvpModel();
	private final AvpTable table = new AvpTable( tableModel );

    /**
     * Created by initDefaultComponents; the "expectedResultCodes" branches use it unchecked, so
     * that method must run first.
     */
    private JTextField expectedResultCodesTF;
	
    /**
     * Assigned in createControls during construction; updateActionStates enables and disables
     * these four actions.
     */
    private I18NAction addAction;
    private I18NAction deleteAction;
    private I18NAction moveUpAction;
    private I18NAction moveDownAction;
    
	
	/**
	 * Lays out the AVP panel with the table in the centre and the button row below it.
	 */
	public AbstractDiameterTaskParameterEditor() {
        
    	avpPanel = new JPanel( new BorderLayout() );
    	JScrollPane scrollPane = new JScrollPane( table );
    	// The small preferred size keeps the table from asking for much space in the parameter
    	// form.
    	scrollPane.setPreferredSize( new Dimension( 100, 80 ) );
    	avpPanel.add( scrollPane, BorderLayout.CENTER );
    	avpPanel.add( createControls(), BorderLayout.SOUTH );
	}
    
    /**
     * The owner is kept in a protected field for subclasses and also handed to the superclass.
     */
    protected void setOwner( TaskObjectPanel owner )
    {
    	this.owner = owner;
    	super.setOwner( owner );
    }

    
	protected void initTimeoutComponent() {

		timeoutTF = new ParameterIntegerField();
		
		String tip =  "Max time (ms) to execute or wait for result (-1 treated as infinity)"; 
		addLabelAndComponent( "Timeout", "Timeout", tip, timeoutTF, true, 0d );
	}
	


    protected void initSessionIdComponent() {
	    // Optional component: both parameter methods check it for null, so a subclass that never
	    // calls this ignores any "sessionId" parameter.
	    sessionIdTF = new JTextField( 24 );

	    String tip =  "Session Id. Leave empty for default session handling.";
	    addLabelAndComponent( "sessionId", "Session Id", tip, sessionIdTF, false, 0d );
    }

	protected void initDefaultComponents() {
	    
	    // Uses the default label and tooltip for the AVP table.
	    initDefaultComponents( "AVP List", "List of additional AVPs" );
	}

    protected void initDefaultComponents( String avpLabel, String avpTip ) {

        // Empties the model so that calling this again does not keep rows from earlier use.
        tableModel.clear();
        
        addLabelAndComponent( avpLabel, avpTip, avpPanel, true, 1d );

        expectedResultCodesTF = new JTextField( 24 );
        String tip =  "Comma separated list of valid status codes. Empty value means accept answer message where error bit not set";
        addLabelAndComponent( "expectedResultCodes", "Expected Result Codes", tip, expectedResultCodesTF, false, 0d );
    }

	/**
	 * Dispatches on the parameter name; names other than the four handled here are ignored.
	 */
	protected void initDefaultParameters( TaskParameter taskParameter ) {
		String name = taskParameter.getName();

        if ( taskParameter.getName().equals( "Timeout" ) ) {
            timeoutTF.setText( taskParameter.getValue().toString() );
        }            
        else if ( "AVPs".equals( name ) ) {
			// Assumes the "AVPs" parameter carries a KeyValueVector; any other value type throws
			// ClassCastException.
			KeyValueVector kvv = (KeyValueVector) taskParameter.getValue();

			// Clearing is required because setAvpList appends to the current rows rather than
			// replacing them.
			tableModel.clear();
			tableModel.setAvpList( DiameterTaskUtil.kvvToAvpList( kvv ) );
			
            // Column widths are refitted to the new content, and the button states are reset for
            // the new row count.
            table.resizeColumnsAndRepaint();
			updateActionStates();				
		}
		else if ( "expectedResultCodes".equals( name ) ) {
            expectedResultCodesTF.setText( taskParameter.getValue().toString() );
        }
	    else if ( taskParameter.getName().equals( "sessionId" ) && (sessionIdTF != null) ) {
	          sessionIdTF.setText( taskParameter.getValue().toString() );
	    }
	}
	

	
	protected void applyDefaultParameters( TaskParameter taskParameter ) {

		String name = taskParameter.getName();

        if ( taskParameter.getName().equals( "Timeout" ) ) {
            taskParameter.setValue( timeoutTF.getText() );
        }            
        else if ( "AVPs".equals( name ) ) {
			
			// Commits a cell edit that is still open, so text typed but not yet confirmed reaches
			// the model before it is read.
			stopCellEditing();

			List<DiameterTextAvp> avpList = tableModel.getAvpList();
			KeyValueVector kvv = (KeyValueVector) taskParameter.getValue();
			// Writes the rows into the parameter's existing KeyValueVector instead of calling
			// setValue, so the parameter keeps the same object.
			DiameterTaskUtil.avpListToKvv( avpList, kvv );
		}
		else if ( "expectedResultCodes".equals( name ) ) {
            taskParameter.setValue( expectedResultCodesTF.getText() );
        }
        else if ( taskParameter.getName().equals( "sessionId" ) && (sessionIdTF != null) ) {
              taskParameter.setValue( sessionIdTF.getText() );
        }
	}
	
    /**
     * JTable subclass for the AVP rows, adding single selection, commit on focus loss and
     * clipboard key bindings.
     */
    class AvpTable extends FitTable {

        AvpTable( TableModel dm ) {
            
            super( dm, false );
            
            init();
        }
        
        private void init() {
            
            // commit edits when the table loses focus
            putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
            
            // Passes column 1, the Value column, to FitTable's setResizeColumn.
            setResizeColumn(1);
    
            // Single selection matches the actions, which all work on getSelectedRow only.
            setSelectionMode(  ListSelectionModel.SINGLE_SELECTION );

            getSelectionModel()
                .addListSelectionListener( e -> {
                	
                	// Intermediate events are skipped, so the buttons update once per finished
                	// selection change.
                	if( !e.getValueIsAdjusting() )
                    	updateActionStates();
                	});
            
            // Register copy/paste actions
            KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK, false);
            KeyStroke cut = KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK, false);
            KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK, false);
            // WHEN_FOCUSED means the bindings fire only while the table itself has focus, not
            // while a cell editor holds it.
            registerKeyboardAction( new CopyAction(), "Copy", copy, JComponent.WHEN_FOCUSED );
            registerKeyboardAction( new CutAction(), "Cut", cut, JComponent.WHEN_FOCUSED );
            registerKeyboardAction( new PasteAction(), "Paste", paste, JComponent.WHEN_FOCUSED );        
        }
        
        class CopyAction implements ActionListener {
            
            public void actionPerformed(ActionEvent e) {

                cutCopyAction( false );
             }
        }

        class CutAction implements ActionListener {
            
            public void actionPerformed(ActionEvent e) {
                
                cutCopyAction( true );
             }
        }

        class PasteAction implements ActionListener {
            
            public void actionPerformed(ActionEvent e) {
                
                pasteAction();
             }
        }

    }

   
	/**
	 * Table model for the AVP list
	 */
	
	static class AvpModel extends AbstractTableModel {
	
	    /**
	     * The column order here must match the switch cases in getValueAt and setValueAt: 0 name,
	     * 1 value, 2 vendor id.
	     */
	    static private final String[] COLUMNS = new String[] { "Name   ", "Value       ", "Vendor Id" };
	    
	    // will store actual DiameterTextAvp instances
	    private final List<DiameterTextAvp> avpList = new ArrayList<>();
	    
	    
	    /**
	     * Appends to the current rows, so callers clear the model first; the event then covers
	     * every row from 0 to size-1.
	     */
	    void setAvpList( List<DiameterTextAvp> avpList ) {
	        
	        this.avpList.addAll( avpList );
	        
	        fireTableRowsInserted( 0, getRowCount() - 1 );
	    }
	    
	    /**
	     * Returns the backing list itself, so changes made through it bypass the table events.
	     */
	    public List<DiameterTextAvp> getAvpList() {
	        
	        return avpList;
	    }

	    void clear() {
	        
	        // The count is taken before clearing so the deletion event names the old rows; for
	        // example, 3 rows give the range 0..2.
	        int rowCount = getRowCount();
	        
	        avpList.clear();
	        
	        if ( rowCount > 0 ) {
	            fireTableRowsDeleted( 0, rowCount - 1 );
	        }
	    }
	    
	    DiameterTextAvp getDiameterAvp( int row ) {
	        
	        return avpList.get( row );
	    }
	    
	    void removeRow( int row ) {
	        
	        avpList.remove( row );
	        
	        fireTableRowsDeleted( row, row );
	    }	    

	    void addRow( ) {
	        
	        // A new row starts with an empty name and value and vendor id 0L, and is appended at
	        // the end.
	        DiameterTextAvp avp = new DiameterTextAvp( "", "", 0L );
	        
	        addRow( getRowCount(), avp );
	    }	    

	    /**
	     * Inserts at row, shifting later rows down by one; row must lie between 0 and the current
	     * size.
	     */
	    void addRow( int row, DiameterTextAvp avp ) {
	        
	        avpList.add( row, avp );
	        
	        fireTableRowsInserted( row, row );
	    }	    
	
	    
		@Override
	    public int getRowCount() {
	        return avpList.size();
	    }
		
		@Override
	    public int getColumnCount() {
	        return COLUMNS.length;
	    }
	
		@Override
	    public String getColumnName( int index ) {
	        return COLUMNS[ index ];
	    }
	    
		@Override
	    public boolean isCellEditable( final int row, final int col ) {
	        return true;
	    }
		
		@Override
	    public Class getColumnClass( final int columnIndex ) {
	        
	        // The column class is taken from row 0's value, so the vendor id column reports Long
	        // when its value is a Long; a null value falls back to Object.
	        Object obj = getValueAt( 0, columnIndex );
	        if( obj != null )
	            return obj.getClass();
	        return Object.class; // goes to default renderer (JLabel)
	    }
		
		@Override
	    public void setValueAt( final Object obj, final int row, final int col ) {
	
	        final DiameterTextAvp item = avpList.get( row );
	        // A null value is ignored and leaves the cell unchanged.
	        if( item != null && obj != null ) {
	            switch( col ) {
	            case 0:
	                item.setName( obj.toString() );
	                break;
	            case 1:
	                item.setValue( obj.toString() );
	                break;
	            // Text such as "42" becomes 42L; non-numeric text throws NumberFormatException,
	            // which pasteAction catches.
	            case 2:
	                // A Long from the cell editor, or its text from a paste.
	                item.setVendorId( Long.valueOf( obj.toString() ) );
	                break;
	            default:
	                // unknown column
	            }
	        }
	    }
		
		@Override
	    public Object getValueAt( final int row, final int col ) {
	
	        // Unknown column indexes and null items both give null.
	        final DiameterTextAvp item = avpList.get( row );
	        if( item != null ) {
	            switch( col ) {
	            case 0:
	                return item.getName();
	            case 1:
	                return item.getValue();
	            case 2:
	                return item.getVendorId();
                default:
	            }
	        }
	
	        return null;
	    }
	}


	//
	// Buttons
	//
	
	private JPanel createControls() {
        
		JPanel panel = new JPanel( new FlowLayout( FlowLayout.CENTER, 5, 1 ) );
		
        // GridLayout with one row and zero columns places the four buttons side by side at equal
        // width.
        JPanel gridPanel = new JPanel( new GridLayout( 1, 0 ) );

        // Each action takes its label from OrderedListPanel's resources and calls a protected
        // method that subclasses can override.
        addAction = new I18NAction( OrderedListPanel.class, "OrderedListPanel.add" ) {
            
            @Override
            public void execute() {
				addAction();
            }
        };
        JButton addBtn = new JButton( addAction );
        addBtn.setMargin( new Insets( 1, 1, 1, 1 ) );

        deleteAction = new I18NAction( OrderedListPanel.class, "OrderedListPanel.delete" ) {
            
            @Override
            public void execute() {
                deleteAction();
            }
        };
        JButton deleteBtn = new JButton( deleteAction );
        deleteBtn.setMargin( new Insets( 1, 1, 1, 1 ) );

        moveUpAction = new I18NAction( OrderedListPanel.class, "OrderedListPanel.up" ) {
            
            @Override
            public void execute() {
                moveUpAction();
            }
        };
        JButton upBtn = new JButton( moveUpAction );
        upBtn.setMargin( new Insets( 1, 1, 1, 1 ) );

        moveDownAction = new I18NAction( OrderedListPanel.class, "OrderedListPanel.down" ) {
            
            @Override
            public void execute() {
                moveDownAction();
            }
        };
        JButton downBtn = new JButton( moveDownAction );
        downBtn.setMargin( new Insets( 1, 1, 1, 1 ) );

        gridPanel.add( addBtn );
        gridPanel.add( deleteBtn );
        gridPanel.add( upBtn );
        gridPanel.add( downBtn );
        
        panel.add( gridPanel );
        
		return panel;
	}
	
    /**
     * Commits any open edit, appends a blank row, selects it, scrolls to it and starts editing its
     * name.
     */
    protected void addAction() {
		
    	// stop ongoing editing (even if new is not selected)
    	stopCellEditing();
    	
        tableModel.addRow();
        
        // The new row is always the last one, because the no-argument addRow appends.
        int row = tableModel.getRowCount() - 1;
        table.setRowSelectionInterval( row, row );
        
        updateActionStates();
        
        // Scroll to new row and start edit of cell #1
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
        
        // Starts editing the name column of the new row, with the focus in its editor, once the
        // focus has reached the Add button (which would otherwise end the edit).
        SwingUtilities.invokeLater( () -> {
            table.editCellAt( row, 0 );
            table.getEditorComponent().requestFocusInWindow();
        } );
    }

    /**
     * Unlike add, any open edit is discarded with removeEditor rather than committed.
     */
    protected void deleteAction() {
    	
    	if( table.isEditing() )
    		table.removeEditor();

        int selectedRow = table.getSelectedRow();
        if ( selectedRow >= 0 ) {
            tableModel.removeRow( selectedRow );

            int numRows = table.getRowCount();
            if ( numRows > 0 ) {
            	// Selection stays at the same index or moves to the new last row; deleting row 2
            	// of 3 leaves 2 rows and selects row 1.
            	int nextRow = numRows > selectedRow ? selectedRow : numRows -1;
                table.setRowSelectionInterval( nextRow, nextRow );
            }
        }        
        
        updateActionStates();
    }
    

    /**
     * Swaps the selected row with the one above by removing it and reinserting it one place
     * higher; selecting row 2 moves its AVP to index 1 and the selection follows it.
     */
    protected void moveUpAction() {

    	if( table.isEditing() )
    		table.removeEditor();

    	int selectedRow = table.getSelectedRow();
        if ( selectedRow > 0             
    		) {
    		DiameterTextAvp avp = tableModel.getDiameterAvp( selectedRow );
    		tableModel.removeRow( selectedRow );
    		tableModel.addRow( selectedRow - 1, avp );
    		table.setRowSelectionInterval( selectedRow - 1, selectedRow - 1 );
    	}
        
        updateActionStates();
    }

    protected void moveDownAction() {

    	if( table.isEditing() )
    		table.removeEditor();

    	int selectedRow = table.getSelectedRow();
        // The last row is excluded because it has no row below it to swap with.
        if ( selectedRow >= 0 && selectedRow < table.getRowCount() - 1             
    		) {
    	
    		DiameterTextAvp avp = tableModel.getDiameterAvp( selectedRow );
    		tableModel.removeRow( selectedRow );
    		tableModel.addRow( selectedRow + 1, avp );
    		table.setRowSelectionInterval( selectedRow + 1, selectedRow + 1 );
    	}
        
        updateActionStates();
    }

    /**
     * Copies the selected row as tab-joined text to the system clipboard; a cut then removes the
     * row.
     */
    private void cutCopyAction( boolean cut ) {
    	
    	if( table.isEditing() )
    		table.removeEditor();							

        int selectedRow = table.getSelectedRow();
        if ( selectedRow >= 0 ) {
            StringSelection sel = new StringSelection( getRowAsString( selectedRow ) );
            Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
            // The selection object serves as its own clipboard owner.
            cb.setContents( sel, sel );
            if ( cut ) {
                tableModel.removeRow( selectedRow );
            }
        }
        
        updateActionStates();
    }
    
    /**
     * Splits clipboard text on tabs into columns 0, 1 and 2 of the selected row; "Foo\tbar\t5"
     * sets name Foo, value bar and vendor id 5.
     */
    private void pasteAction() {
    	
    	stopCellEditing();
    	
        int selectedRow = table.getSelectedRow();
        if ( selectedRow >= 0 ) {
            Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
            try {
                // Any exception, such as clipboard content that is not a string or a non-numeric
                // vendor id, ends the paste silently, leaving the columns set so far in place.
                String str = (String) cb.getContents( this ).getTransferData( DataFlavor.stringFlavor );
                // StringTokenizer skips empty tokens, so two tabs in a row count as one and later
                // values shift one column left.
                StringTokenizer st = new StringTokenizer(str, "\t");
                int i=0;
                while (st.hasMoreTokens()) {
                    String value = st.nextToken();
                    table.setValueAt( value, selectedRow, i );
                    i = i + 1;
                }
            }
            catch ( Exception e  ) {}
        }
        table.repaint();
        
        updateActionStates();
    }
    
    /**
     * Joins the row's values with tabs in column order; null values are appended as "null". A row
     * A, b, 0 gives "A\tb\t0".
     */
    private String getRowAsString(int row) {

        int cols = table.getColumnCount();

        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i < cols; i++) {
            sb.append( table.getValueAt( row, i ) );
            if ( i < cols - 1) {
                sb.append('\t');
            }
        }

        return sb.toString();
    }
    
	
	/**
	 * Commits the open edit into the model, unlike removeEditor, which discards it.
	 */
	private void stopCellEditing() {
		if( table.isEditing() )
			table.getCellEditor().stopCellEditing();
	}

    /**
     * With 3 rows and row 0 selected, delete is enabled, up is disabled and down is enabled; with
     * no selection all three are disabled.
     */
    protected void updateActionStates() {
        
        int selectedRow = table.getSelectedRow();
        
        boolean haveSelection = table.getRowCount() > 0 && selectedRow >= 0; 
        
        deleteAction.setEnabled( haveSelection );

        moveUpAction.setEnabled( haveSelection && selectedRow > 0 );
        moveDownAction.setEnabled( haveSelection && selectedRow < table.getRowCount() - 1 );  

    }
    
	/**
	 * Timeout field whose validator accepts an empty string, a "$" variable reference, a lone "-"
	 * or any text that Integer.parseInt accepts.
	 */
	protected class ParameterIntegerField extends ValidateTextField {
		
		ParameterIntegerField() {
			super( null, 16 );
		}
		
		@Override
		protected boolean validateInputString( String str ) {
			
			// may be empty
			if ( str.length() == 0 ) {
				return true;
			}
			
			// or may be a variable
			if( str.startsWith( "$" ) )
				return true;
			
			// or an integer
            if ( "-".equals( str ) ) {
                return true;
            }
            try {
                Integer.parseInt( str );
                return true;
            }
            catch ( NumberFormatException e ) {
                return false;
            }
		}
	}
	
}
