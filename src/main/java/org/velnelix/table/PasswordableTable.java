/*
 * Lets a table say whether the row at a given index has a password.
 */
package org.velnelix.table;

public interface PasswordableTable {

    boolean isRowWithPassword(int row);
}
