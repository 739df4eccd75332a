/*
 * Persists one path held by an inventory item. The project id is stored alongside so that one
 * query can delete all of a project's remote files.
 */
package com.solridex.datamodel.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A file path held by an inventory item without a scanned file behind it.
 */
@Entity
@Table(name = "inventory_remote_file")
public class InventoryRemoteFile {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;
    private int projectId;
    private int inventoryId;
    private String path;

    /**
     * Needed by Hibernate to build loaded rows.
     */
    protected InventoryRemoteFile() {
    }

    public InventoryRemoteFile(int projectId, int inventoryId, String path) {
        this.projectId = projectId;
        this.inventoryId = inventoryId;
        this.path = path;
    }
}
