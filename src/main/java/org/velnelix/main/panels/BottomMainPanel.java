/*
 * Panel that shows an HTML page loaded from a URL in a read-only JEditorPane of fixed 728 by 90
 * pixel size, replacing whatever it held before. Links activated in the page open in the desktop
 * browser. AdMainPageUpdate calls setHtmlContent through SwingUtilities.invokeLater. The init and
 * initStyles hooks have empty bodies.
 */
package org.velnelix.main.panels;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import net.miginfocom.swing.MigLayout;

public class BottomMainPanel extends JPanel {

    public BottomMainPanel() {
        super(new MigLayout("insets 0"));
        init();
    }

    private void init() {

        initStyles();

    }

    private void initStyles() {

    }

    public void setHtmlContent(String url) {

        // Removing the old content first means each call leaves at most one pane in the panel.
        removeAll();
        StyleSheet sheet = new HTMLEditorKit().getStyleSheet();
        // These rules remove borders from all elements, including images and links.
        sheet.addRule("* {border-style: none}");
        sheet.addRule("img {border-style: none}");
        sheet.addRule("a {border-style: none}");

        JEditorPane ep = null;
        try {
            // If the URL cannot be read, the IOException leaves ep null, so the panel ends up
            // empty.
            ep = new JEditorPane(url);
            ep.addHyperlinkListener(new HyperlinkListener() {

                @Override
                public void hyperlinkUpdate(HyperlinkEvent e) {
                    if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                        try {
                            URI url = e.getURL().toURI();
                            // Any failure to open the browser is only printed, and the panel stays
                            // as it is.
                            Desktop.getDesktop().browse(url);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } catch (URISyntaxException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
            HTMLEditorKit kit = (HTMLEditorKit) ep.getEditorKit();
            kit.setStyleSheet(sheet);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (ep != null) {
            ep.setEditable(false);

            // MigLayout min:pref:max values fix the pane at 728 wide and 90 tall, offset 36 px
            // from the left and 4 px from the top.
            add(ep, "w 728:728:728, h 90:90:90, gapleft 36px, gaptop 4px");
        }
        // lays out the new view of a panel that is already shown
        revalidate();
        repaint();

    }

}
