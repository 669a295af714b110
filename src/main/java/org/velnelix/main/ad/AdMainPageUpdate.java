/*
 * A background thread that keeps fetching an ad reply from AdProxyService and passes its URL to
 * the bottom panel on the Swing event thread. After a one-time initial wait, it loops: fetch a
 * reply, schedule setHtmlContent if the URL is not null, then sleep for the delay that reply
 * carries. Only an interrupt ends the loop.
 */
package org.velnelix.main.ad;

import javax.swing.SwingUtilities;

import org.velnelix.entities.AdResponseEntity;
import org.velnelix.main.panels.BottomMainPanel;
import org.velnelix.services.commons.AdProxyService;

public class AdMainPageUpdate extends Thread {

    // delay in seconds before the first ad request; 0 disables updates
    private long initialDelay;
    private BottomMainPanel bottomMainPanel;
    private long afterInitialDelay;
    private AdResponseEntity lastAdResult;
    private boolean isFirstRun=true;

    public AdMainPageUpdate(long initialDelay, BottomMainPanel bottomMainPanel) {
        this.initialDelay = initialDelay;
        this.bottomMainPanel = bottomMainPanel;
    }

    @Override
    public void run() {

        if (initialDelay == 0) {
            return;
        }
        while (true) {
            try {
                // The initial delay is applied only on the first pass, so later waits come solely
                // from each reply; an initialDelay of 5 waits 5000 ms once.
                if (isFirstRun) {
                    sleep(initialDelay * 1000L);
                    isFirstRun=false;
                }
                lastAdResult = AdProxyService.getMainContent();
                // the event thread shows this reply's URL, even if the next reply has come by then
                final String adUrl = lastAdResult.getAdUrl();
                
                System.out.println("Before executing url: " + lastAdResult.getAdUrl());
                
                // A null URL leaves the panel as it was, but the thread still sleeps for the
                // reply's delay.
                if(adUrl!=null)
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        bottomMainPanel.setHtmlContent(adUrl);
                    }
                });
                
                System.out.println("After executing url: " + lastAdResult.getAdUrl());
                System.out.println("Before sleep with delay: " + lastAdResult.getDelay());
                // The delay is in seconds, so a reply delay of 30 sleeps 30000 ms; a delay of 0
                // makes the next fetch start at once.
                sleep(lastAdResult.getDelay()*1000L);
                System.out.println("After sleep with delay: " + lastAdResult.getDelay());
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                // an interrupt stops the updates
                return;
            }
        }
    }
}
