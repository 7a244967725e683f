/*
 * Declares an empty class that holds no state and defines no behaviour.
 */
package com.talritro.ui.field;

public class FieldSystemAdapter {
}
