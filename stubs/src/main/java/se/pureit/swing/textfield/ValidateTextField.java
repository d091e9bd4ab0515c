/*
 * Stand-in for the Swing helper library se.pureit.swing, which cannot be had: a small working
 * replacement over plain Swing with the members the Diameter editors call.
 */
package se.pureit.swing.textfield;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field that refuses every edit whose resulting text validateInputString rejects.
 */
public abstract class ValidateTextField extends JTextField {

    protected ValidateTextField(String text, int columns) {
        super(text, columns);
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
                    throws BadLocationException {
                replace(fb, offset, 0, string, attr);
            }

            @Override
            public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
                replace(fb, offset, length, "", null);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                    throws BadLocationException {
                StringBuilder result = new StringBuilder(fb.getDocument().getText(0, fb.getDocument().getLength()));
                result.replace(offset, offset + length, text == null ? "" : text);
                if (validateInputString(result.toString())) {
                    super.replace(fb, offset, length, text, attrs);
                }
            }
        });
    }

    protected abstract boolean validateInputString(String text);
}
