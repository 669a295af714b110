/*
 * Checks that sorting FolderEntity objects orders them by name without regard to case: Big falls
 * between alpha and documents, and empty comes before Empty2. The expected string also shows that
 * toString gives just the name.
 */
package org.velnelix.entities;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class FolderEntityTest {

    @Test
    public void foldersSortByNameIgnoringCase() {
        List<FolderEntity> folders = new ArrayList<FolderEntity>();
        for (String name : new String[] {"documents", "Big", "empty", "alpha", "Empty2"}) {
            FolderEntity folder = new FolderEntity();
            folder.setName(name);
            folders.add(folder);
        }
        Collections.sort(folders);
        assertEquals("[alpha, Big, documents, empty, Empty2]", folders.toString());
    }
}
