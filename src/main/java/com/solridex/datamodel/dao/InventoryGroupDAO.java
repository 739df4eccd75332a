/*
 * Reads and changes a project's inventory items and their file links through the base HQL helpers,
 * each call in its own transaction. Items are found by project and name and listed whole or
 * published only. They are published with a policy profile and set back to draft when no scanned
 * or remote file points at them.
 */
package com.solridex.datamodel.dao;

import com.solridex.datamodel.model.InventoryFile;
import com.solridex.datamodel.model.InventoryGroup.Status;
import com.solridex.datamodel.model.InventoryGroupImpl;
import com.solridex.datamodel.model.InventoryRemoteFile;

import java.util.List;

public class InventoryGroupDAO extends BaseDAO {

    public InventoryGroupImpl getByName(int projectId, String name) {
        // If several items of the project share the name, the row the database lists first is
        // returned.
        return first("from InventoryGroupImpl where projectId = ?0 and name = ?1", projectId, name);
    }

    public List<InventoryGroupImpl> getInventoryForProject(int projectId, boolean publishedOnly) {
        if (publishedOnly) {
            return find("from InventoryGroupImpl where projectId = ?0 and status = ?1", projectId, Status.PUBLISHED);
        }
        return find("from InventoryGroupImpl where projectId = ?0", projectId);
    }

    public void publish(int inventoryId, String policyProfile) {
        bulkUpdate("update InventoryGroupImpl set status = ?0, policyProfile = ?1 where id = ?2",
                Status.PUBLISHED, policyProfile, inventoryId);
    }

    /** Puts the project's items that hold no file back into draft. */
    public void unpublishEmptyGroups(int projectId) {
        // Only this project's items change. An item with even one scanned-file link or remote file
        // keeps its status.
        bulkUpdate("update InventoryGroupImpl set status = ?0 where projectId = ?1"
                + " and id not in (select inventoryId from InventoryFile)"
                + " and id not in (select inventoryId from InventoryRemoteFile)", Status.DRAFT, projectId);
    }

    public void addFileToGroup(int inventoryId, int scannedFileId, String reason) {
        save(new InventoryFile(inventoryId, scannedFileId, reason));
    }

    public void createInventoryRemoteFile(int projectId, int inventoryId, String path) {
        save(new InventoryRemoteFile(projectId, inventoryId, path));
    }

    public void clearRemoteFiles(int projectId) {
        // Deletes every remote file of the project in one statement, whichever item holds it.
        bulkUpdate("delete from InventoryRemoteFile where projectId = ?0", projectId);
    }
}
