/*
 * Maps one import row, created for a project, a kind and a user. Callers fill description, source,
 * source version and counts through setters before saving. Completion or failure, the inventory
 * count, the message and the raw JSON are written later by bulk updates, which is why no setters
 * exist for them.
 */
package com.solridex.datamodel.model.pse;

import com.solridex.datamodel.model.User;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

/**
 * One import into a project: what came in and how it ended. Loaded whole, never as a proxy,
 * since it is changed after the loading call's session is closed.
 */
@Entity
@Table(name = "import_record")
@Proxy(lazy = false)
public class ImportRecordImpl implements ImportRecord {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private int projectId;
    @Enumerated(EnumType.STRING)
    private Type type;
    @ManyToOne
    private User user;
    @Enumerated(EnumType.STRING)
    private Status status = Status.RUNNING;
    private String description, source, sourceVersion;
    private int fileCount, findingCount, inventoryCount;
    /**
     * Large-object columns, since the message and JSON may hold long text such as a whole imported
     * document.
     */
    @Lob
    private String message, json;

    /**
     * For Hibernate.
     */
    protected ImportRecordImpl() {
    }

    public ImportRecordImpl(int projectId, Type type, User user) {
        this.projectId = projectId;
        this.type = type;
        this.user = user;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceVersion(String sourceVersion) {
        this.sourceVersion = sourceVersion;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setFindingCount(int findingCount) {
        this.findingCount = findingCount;
    }
}
