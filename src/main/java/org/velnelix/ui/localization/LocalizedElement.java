/*
 * Callback for components that reload their translated text when the locale changes.
 */
package org.velnelix.ui.localization;

public interface LocalizedElement {

    void onLocaleChanged();
}
