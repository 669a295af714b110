/*
 * Empty frame type with no members of its own.
 */
package org.velnelix.main;

import javax.swing.JFrame;

public class CheckActiveFilesFrame extends JFrame {

}
