/*
 * Persists a link row between an inventory item and a scanned file by plain ids, with a free-text
 * reason. The unique constraint makes a second insert of the same pair fail.
 */
package com.solridex.datamodel.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * A scanned file linked to an inventory item; a file is linked to an item once.
 */
@Entity
@Table(name = "inventory_file", uniqueConstraints = @UniqueConstraint(columnNames = {"inventoryId", "scannedFileId"}))
public class InventoryFile {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;
    private int inventoryId;
    private int scannedFileId;
    private String reason;

    // No-argument constructor that Hibernate needs to build loaded rows.
    protected InventoryFile() {
    }

    public InventoryFile(int inventoryId, int scannedFileId, String reason) {
        this.inventoryId = inventoryId;
        this.scannedFileId = scannedFileId;
        this.reason = reason;
    }
}
