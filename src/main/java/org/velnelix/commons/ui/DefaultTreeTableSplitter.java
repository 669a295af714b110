/*
 * Builds, on first request, a horizontal split view with a tree on the left and a table on the
 * right, and returns it as one panel. The constructor only stores the two panels. Both
 * getComponent and setVisible run buildComponent, which does its work only while component is
 * still null, so later calls return the same panel. The tree sits in a scroll pane above an empty
 * grey strip, and the split divider is restyled with a dotted handle.
 */
package org.velnelix.commons.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.plaf.basic.BasicSplitPaneDivider;

import net.miginfocom.swing.MigLayout;

import org.velnelix.ui.UiHelper;

public class DefaultTreeTableSplitter {

    /**
     * Stays null until the first getComponent or setVisible call, then holds the outer panel that
     * later calls reuse.
     */
    private JPanel component;
    private JPanel treePanel;
    private JPanel tablePanel;

    public DefaultTreeTableSplitter(JPanel treePanel, JPanel tablePanel) {
        this.treePanel = treePanel;
        this.tablePanel = tablePanel;
    }

    public JPanel getTreePanel() {
        return treePanel;
    }

    public JPanel getTablePanel() {
        return tablePanel;
    }

    public JPanel getComponent() {
        buildComponent();
        return component;
    }

    /**
     * Returns a new grey panel with a one-pixel light top line and no content. It is docked under
     * the tree as a footer strip.
     */
    private JPanel getBottomPanel() {
        JPanel filesSearchPanel = new JPanel(new MigLayout("insets 0"));
        filesSearchPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(204, 204, 204)));
        filesSearchPanel.setBackground(new Color(242, 242, 242));
        return filesSearchPanel;
    }

    private void buildComponent() {
        if (component == null) {
            component = new DefaultTreeTableSplitPane();
            JPanel rightPanel = tablePanel;
            // This changes the caller's table panel itself: its border is cleared and it can't be
            // dragged narrower than 200 pixels, while the left side stops at 100.
            rightPanel.setBorder(BorderFactory.createEmptyBorder());
            rightPanel.setMinimumSize(new Dimension(200, 0));
            JPanel leftPanel = new JPanel(new MigLayout("insets 0"));
            JScrollPane scrollPane = new JScrollPane(treePanel);
            scrollPane.setBorder(BorderFactory.createEmptyBorder());
            scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
            leftPanel.add(scrollPane);
            leftPanel.setBackground(Color.WHITE);
            leftPanel.add(getBottomPanel(), "dock south, h :54px:, growx, w :max:");
            leftPanel.setMinimumSize(new Dimension(100, 0));
            leftPanel.setBorder(BorderFactory.createEmptyBorder());
            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightPanel);
            // The child at index 2 is cast to the basic divider so it can take its own layout,
            // border, width and a background panel that holds the dots icon.
            BasicSplitPaneDivider dividerContainer = (BasicSplitPaneDivider) splitPane.getComponent(2);
            // The 190-pixel vertical gap places the dots icon that far down the divider.
            JPanel dividerBgPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 190));
            dividerBgPanel.setBackground(new Color(225, 223, 223));
            dividerContainer.setLayout(new MigLayout("insets 0"));
            dividerContainer.setBackground(Color.BLACK);
            dividerContainer.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, new Color(204, 204, 204)));
            dividerContainer.setDividerSize(6);
            JLabel dots = new JLabel(UiHelper.getImgIcon("images/commons/three_dots.png"));
            dots.setPreferredSize(new Dimension(2, 10));
            dividerBgPanel.add(dots);
            dividerContainer.add(dividerBgPanel, "grow, w 6:6:6, h :max:");
            splitPane.setBorder(null);
            splitPane.setOneTouchExpandable(true);
            splitPane.setDividerLocation(190);
            splitPane.setContinuousLayout(true);

            // The split pane asks for at least 785 pixels of width and prefers 800.
            component.add(splitPane, "grow, h :max:, w 785:800:, wrap 0px");
        }
    }

    public void setVisible(boolean visible) {
        getComponent().setVisible(visible);
    }

    private class DefaultTreeTableSplitPane extends JPanel {
        private DefaultTreeTableSplitPane() {
            super(new MigLayout("insets 0"));
        }
    }
}
