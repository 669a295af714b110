/*
 * For tables that can rebuild their column header text on request.
 */
package org.velnelix.ui.localization;

public interface LocalizedTable {

    void refreshHeaders();
}
