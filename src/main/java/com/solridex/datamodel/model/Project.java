/*
 * Maps a project row: its type, its owner as a user reference, and the policy profile copied to
 * items when they are published. Only getters exist.
 */
package com.solridex.datamodel.model;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "project")
public class Project {

    public enum ProjectType {
        /**
         * Audit imports check file matches only for STANDARD projects.
         */
        STANDARD, INVENTORY_ONLY
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;
    private String name;
    /**
     * Stored by constant name, so renaming a constant leaves existing rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    private ProjectType projectType;
    @ManyToOne
    private User owner;
    private String policyProfile;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ProjectType getProjectType() {
        return projectType;
    }

    public User getOwner() {
        return owner;
    }

    public String getPolicyProfile() {
        return policyProfile;
    }
}
