/*
 * Maps an inventory item row: its project, name, creation kind stored as display text, status
 * stored by enum name, priority and policy profile. The file count is not a column; the database
 * computes it from the two link tables on each load. A new item gets its id only once saved.
 */
package com.solridex.datamodel.model;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.Formula;

/**
 * An inventory item of a project: a component found in it, with the files that hold it.
 */
@Entity
@Table(name = "inventory_group")
public class InventoryGroupImpl implements InventoryGroup {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;
    private int projectId;
    private String name;
    /**
     * Holds display text such as Code Aware, not the enum constant.
     */
    private String autoInventoryType;
    @Enumerated(EnumType.STRING)
    private Status status;
    private int priority;
    private String policyProfile;
    @Lob
    private String autoDetectionNotes;
    /**
     * Counts scanned-file links plus remote files; for example, 2 links and 1 remote path give 3.
     * Being a formula, the value is read-only and refreshes only when the item is loaded again.
     */
    @Formula("(select count(*) from inventory_file f where f.inventoryId = id)"
            + " + (select count(*) from inventory_remote_file r where r.inventoryId = id)")
    private int fileCount;

    /**
     * For Hibernate.
     */
    protected InventoryGroupImpl() {
    }

    public InventoryGroupImpl(int projectId, String name, String autoInventoryType, Status status, int priority) {
        this.projectId = projectId;
        this.name = name;
        this.autoInventoryType = autoInventoryType;
        this.status = status;
        this.priority = priority;
    }

    public int getId() {
        return id;
    }

    public String getAutoDetectionNotes() {
        return autoDetectionNotes;
    }

    public void setAutoDetectionNotes(String autoDetectionNotes) {
        this.autoDetectionNotes = autoDetectionNotes;
    }

    /** Scanned files linked to the item plus its remote files. */
    public int getFileCount() {
        return fileCount;
    }
}
