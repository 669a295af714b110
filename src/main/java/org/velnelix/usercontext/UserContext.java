/*
 * A process-wide singleton that holds the state shared by the upload and download code. That state
 * covers the user's preferences, the main frame and glass pane, the queues of work waiting to be
 * processed, and the executors that run transfers. The executors are created lazily by their
 * getters. The single-thread download executor, once created, wins over the multiple-thread one in
 * both setDownloadThreadStopped and getActiveDownloadExecutor. The class also keeps registries of
 * localized elements, table models, tables and trees, so a locale change can be pushed to all of
 * them through the refresh methods.
 */
package org.velnelix.usercontext;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;

import org.velnelix.commons.ui.UiElementsHolder;
import org.velnelix.entities.UpDownloadEntity;
import org.velnelix.entities.UserPreferences;
import org.velnelix.ui.localization.LocalizedElement;
import org.velnelix.ui.localization.LocalizedTable;
import org.velnelix.usercontext.executors.CommonPausedThreadExecutor;
import org.velnelix.usercontext.executors.FilePartDownloadExecutor;
import org.velnelix.usercontext.executors.MultipleThreadDownloadExecutor;
import org.velnelix.usercontext.executors.SingleThreadDownloadExecutor;

public class UserContext {
    private static UserContext userContext;
    private UserPreferences userPreferences;
    private JPanel glassPane;
    private JFrame mainFrame;
    /**
     * At most one of these is expected to drive downloads; the single-thread executor is checked
     * first wherever the two are compared.
     */
    private SingleThreadDownloadExecutor singleThreadDownloadExecutor;
    private ExecutorService singleThreadPreDownloadExecutor;
    private MultipleThreadDownloadExecutor multipleThreadDownloadExecutor;
    private CommonPausedThreadExecutor uploadThreadExecutor;

    /**
     * Both queues are lock-free so that producers and worker threads can add and poll without
     * synchronizing on this object.
     */
    private ConcurrentLinkedQueue<String> urlsForProcessing = new ConcurrentLinkedQueue<String>();
    private ConcurrentLinkedQueue<UpDownloadEntity> filesForProcessing = new ConcurrentLinkedQueue<>();
    /**
     * These sets only grow. Each registered element stays referenced for the life of the
     * singleton.
     */
    private Set<LocalizedElement> localizedElementSet = new HashSet<LocalizedElement>();
    private Set<AbstractTableModel> localizedTableModels = new HashSet<AbstractTableModel>();
    private Set<JTree> treesForRevalidate= new HashSet<JTree>();
    /**
     * Every executor handed out by getFilePartDownloadExecutor is kept so that pause, resume and
     * pool-size changes reach all of them; none are ever removed. Downloads add to it from their
     * own threads while Stop/Start goes through it, so it is a concurrent queue.
     */
    private Collection<FilePartDownloadExecutor> filePartDownloadExecutors = new ConcurrentLinkedQueue<>();

    /**
     * This flag is volatile so download threads polling isDownloadThreadStopped see a Stop made on
     * the UI thread.
     */
    private volatile boolean downloadThreadStopped = false;
    private JButton startStopDownloadBtn;
    private boolean uploadThreadStopped;
    private Set<LocalizedTable> localizedTables = new HashSet<>();

    private UserContext() {

    }

    /**
     * The instance is created on the first call and is the same object for every later call.
     */
    public static UserContext getInstance() {
        if (userContext == null) {
            userContext = new UserContext();
        }
        return userContext;
    }

    /**
     * Returns null when the queue is empty, so callers must treat null as "nothing to do".
     */
    public String pollFileIdForProcessing() {
        return urlsForProcessing.poll();
    }

    public UpDownloadEntity pollFileForProcessing(){
        return filesForProcessing.poll();
    }

    public boolean isDownloadThreadStopped() {
        return downloadThreadStopped;
    }

    /**
     * The size limit is read from UserSettings only when the executor is first built, so later
     * changes to that setting do not resize it.
     */
    public CommonPausedThreadExecutor getUploadThreadExecutor() {
        if (uploadThreadExecutor == null) {
            uploadThreadExecutor = new CommonPausedThreadExecutor(Integer.valueOf(UserSettings.getMaxSameTimeUploadedFiles()));
        }
        return uploadThreadExecutor;
    }

    /**
     * If no single-thread executor exists, the multiple-thread executor must already have been
     * created through its getter, since it is used here without a null check. In that mode,
     * pausing or resuming also reaches every file-part executor handed out so far.
     */
    public void setDownloadThreadStopped(boolean threadStopped) {
        if(singleThreadDownloadExecutor != null){
            if(threadStopped){
                singleThreadDownloadExecutor.pause();
            }else{
                singleThreadDownloadExecutor.resume();
            }
        }else{
            if(threadStopped){
                multipleThreadDownloadExecutor.pause();
                for(FilePartDownloadExecutor filePartDownloadExecutor : filePartDownloadExecutors){
                    filePartDownloadExecutor.pause();
                    // Logs the active and total task counts of each file-part executor as it is
                    // paused.
                    String msg = "Active tasks count: "+filePartDownloadExecutor.getActiveCount()+
                            "All tasks count:"+filePartDownloadExecutor.getTaskCount();
                    System.out.println(msg);
                }
            }else{
                multipleThreadDownloadExecutor.resume();
                for(FilePartDownloadExecutor filePartDownloadExecutor : filePartDownloadExecutors){
                    filePartDownloadExecutor.resume();
                }
            }
        }
        // The flag is written only after the executors are paused or resumed, so a thread that
        // sees it set finds the executors already in that state.
        downloadThreadStopped = threadStopped;
    }

    /**
     * Returns null if neither download executor has been created yet.
     */
    public CommonPausedThreadExecutor getActiveDownloadExecutor(){
        if(singleThreadDownloadExecutor != null){
            return singleThreadDownloadExecutor;
        }else if(multipleThreadDownloadExecutor != null){
            return multipleThreadDownloadExecutor;
        }else{
            return null;
        }
    }

    /**
     * Despite the getter name, each call builds a new executor. Callers should keep the returned
     * instance for one download instead of calling this again.
     */
    public FilePartDownloadExecutor getFilePartDownloadExecutor() {
        FilePartDownloadExecutor filePartDownloadExecutor = new FilePartDownloadExecutor();
        filePartDownloadExecutors.add(filePartDownloadExecutor);
        return filePartDownloadExecutor;
    }

    /**
     * Applies only to file-part executors created so far; ones created later keep their own
     * default size.
     */
    public void setCorePoolSizeForFilePartExecutors(int corePoolSize){
        for(FilePartDownloadExecutor filePartDownloadExecutor:filePartDownloadExecutors){
            filePartDownloadExecutor.setCorePoolSize(corePoolSize);
        }
    }

    public void addFileForProcessing(UpDownloadEntity upDownloadEntity) {
        filesForProcessing.add(upDownloadEntity);
    }

    public int getFilesForProcessingSize(){
        return filesForProcessing.size();
    }

    public ExecutorService getSingleThreadDownloadExecutor() {
        if (singleThreadDownloadExecutor == null) {
            singleThreadDownloadExecutor = new SingleThreadDownloadExecutor();
        }
        return singleThreadDownloadExecutor;
    }

    /**
     * A ThreadPoolExecutor adds threads beyond the single core thread only when the fair
     * 10,000-slot queue is full. In practice tasks run one at a time in arrival order, and any
     * extra threads end after 60 idle minutes.
     */
    public ExecutorService getSingleThreadPreExecutor() {
        if(singleThreadPreDownloadExecutor == null){
            singleThreadPreDownloadExecutor = new ThreadPoolExecutor(1, Integer.MAX_VALUE,
                    60L, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(10000, true));
        }
        return singleThreadPreDownloadExecutor;
    }

    public MultipleThreadDownloadExecutor getMultipleThreadDownloadExecutor() {
        if (multipleThreadDownloadExecutor == null) {
            multipleThreadDownloadExecutor = new MultipleThreadDownloadExecutor();
        }
        return multipleThreadDownloadExecutor;
    }

    public UserPreferences getUserPreferences() {
        return userPreferences;
    }

    /**
     * setUserPreferences must have been called first, or this throws NullPointerException.
     */
    public String getToken(){
        return userPreferences.getToken();
    }

    public void setUserPreferences(UserPreferences userPreferences) {
        this.userPreferences = userPreferences;
    }

    public JPanel getGlassPane() {
        return glassPane;
    }

    public void setGlassPane(JPanel glassPane) {
        this.glassPane = glassPane;
    }

    /**
     * The button is also registered in UiElementsHolder, where the download workers look for it.
     */
    public void setStartStopDownloadBtn(JButton startStopDownloadBtn) {
        this.startStopDownloadBtn = startStopDownloadBtn;
        UiElementsHolder.getInstance().registerStartStopDownloadButton(startStopDownloadBtn);
    }

    public JFrame getMainFrame() {
        return mainFrame;
    }

    public void setMainFrame(JFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    /**
     * The mode is compared ignoring case, so "Gold" and "GOLD" match too; a null mode gives false.
     */
    public boolean isGold(){
        return "gold".equalsIgnoreCase(UserContext.getInstance().getUserPreferences().getMode());
    }

    /**
     * Creates the upload executor if no upload has made it yet, so uploads queued later are held.
     */
    public void setUploadThreadStopped(boolean threadStopped) {
        if(threadStopped){
            getUploadThreadExecutor().pause();
        }else{
            getUploadThreadExecutor().resume();
        }
        uploadThreadStopped = threadStopped;
    }

    public boolean isUploadThreadStopped() {
        return uploadThreadStopped;
    }

    public void addLocalizedElement(LocalizedElement element){
        localizedElementSet.add(element);
    }

    /**
     * Each registered element redraws its own text through onLocaleChanged. I18NMessages must
     * already be on the new locale when this runs.
     */
    public void refreshLocalizedElements(){
        for(LocalizedElement element:localizedElementSet){
            element.onLocaleChanged();
        }
    }

    public void addLocalizedTableModel(AbstractTableModel tableModel){
        localizedTableModels.add(tableModel);
    }

    public void addLocalizedTable(LocalizedTable localizedTable){
        localizedTables.add(localizedTable);
    }

    /**
     * Firing a full data change makes every bound table re-read all its cells, which picks up
     * translated values.
     */
    public void refreshLocalizedTableModels(){
        for(AbstractTableModel tableModel : localizedTableModels){
            tableModel.fireTableDataChanged();
        }
    }

    /**
     * Header captions are not part of the model data, so they need this separate pass through each
     * table's refreshHeaders.
     */
    public void refreshLocalizedTableHeaders(){
        for(LocalizedTable localizedTable: localizedTables){
            localizedTable.refreshHeaders();
        }
    }

    public void addTreeForLocalizedRevalidation(JTree tree){
        treesForRevalidate.add(tree);
    }

    /**
     * updateUI resets each tree's UI delegate, so node renderers pick up the new locale text as
     * well as being repainted.
     */
    public void revalidateTrees(){
        for(JTree tree : treesForRevalidate){
            tree.revalidate();
            tree.repaint();
            tree.updateUI();
        }
    }

    public void restartApp(){

    }
}
