/*
 * Stand-in for the Swing helper library se.pureit.swing, which cannot be had: a small working
 * replacement over plain Swing with the members the Diameter editors call.
 */
package se.pureit.swing.textfield;

/**
 * A text field for an integer (empty, or a lone "-" while typing, allowed).
 */
public class IntegerTextField extends ValidateTextField {

    public IntegerTextField(int columns) {
        super(null, columns);
    }

    /**
     * @return the integer, or null when the text is not one
     */
    public Integer getValue() {
        return getValueOf(getText());
    }

    @Override
    protected boolean validateInputString(String text) {
        return text.isEmpty() || "-".equals(text) || getValueOf(text) != null;
    }

    private static Integer getValueOf(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
