/*
 * Tree node holding either a translated string or a FolderEntity. On a locale change it
 * retranslates the string, or renames the two special folders from message keys.
 */
package org.velnelix.ui.localization;

import javax.swing.tree.DefaultMutableTreeNode;

import org.velnelix.entities.FolderEntity;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.usercontext.UserContext;

public class LocalizedTreeNode extends DefaultMutableTreeNode implements LocalizedElement {

    private String localName;

    private FolderEntity localFolderEntity;

    public LocalizedTreeNode(String localName) {
        super(I18NMessages.get(localName));
        this.localName = localName;
        UserContext.getInstance().addLocalizedElement(this);
    }

    /**
     * localName stays null here; the node's user object is the folder itself.
     */
    public LocalizedTreeNode(FolderEntity folderEntity) {
        super(folderEntity);
        UserContext.getInstance().addLocalizedElement(this);
    }

    @Override
    public void onLocaleChanged() {
        if (getUserObject() instanceof FolderEntity) {
            FolderEntity folderEntity = (FolderEntity) getUserObject();

            // Only folders with the ids "_allfiles" and "_root" take names from the ALL_FILES and
            // UNSORTED keys; other folders keep their own names.
            if ("_allfiles".equals(folderEntity.getId())) {
                folderEntity.setName(I18NMessages.get("ALL_FILES"));
            } else if ("_root".equals(folderEntity.getId())) {
                folderEntity.setName(I18NMessages.get("UNSORTED"));
            }
        }

        // A text node swaps its user object for the fresh translation, and the node's displayed
        // text comes from that object.
        if(getUserObject() instanceof String){
            setUserObject(I18NMessages.get(localName));
        }

    }

}
