package org.velnelix.upload.table.renderers;

import org.velnelix.commons.ui.table.renderer.DefaultSizeTableCellRenderer;

/**
 * Speed column of the uploads and downloads tables: the bits per second in B, Kb, Mb or Gb, per
 * second; an empty cell for null.
 */
@SuppressWarnings("serial")
public class SpeedTableCellRenderer extends DefaultSizeTableCellRenderer {

    public SpeedTableCellRenderer() {
        super("0.00", "/s");
    }
}
