/*
 * Single-method callback reporting whether a PIN check passed, as a boolean.
 */
package co.gartevel;

public interface OnPinChecked {
    void isPinValid(boolean valid);
}
