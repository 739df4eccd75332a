/*
 * Maps one reference-data rule row, keyed by MD5, to its confidence, component and version.
 * License ids come from a separate join table read together with the rule. The class exposes only
 * getters.
 */
package com.solridex.datamodel.model;

import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

/**
 * A file rule from reference data: the file with this MD5 belongs to a component and version,
 * under some licenses.
 */
@Entity
@Table(name = "aw_file_rule")
public class AWFileRule {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;
    private String md5;
    private String confidence;
    /**
     * Boxed, so a rule may have no component id and rely on its stored name alone.
     */
    private Long componentId;
    private String componentName;
    private String versionName;
    /**
     * Eager fetching loads the license ids with the rule, so they remain readable after the
     * session closes.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "aw_file_rule_license", joinColumns = @JoinColumn(name = "rule_id"))
    @Column(name = "license_id")
    private List<Long> licenseIds;

    public int getId() {
        return id;
    }

    /**
     * Returns the stored confidence text unchanged, such as HIGH or LOW.
     */
    public String getConfidenceString() {
        return confidence;
    }

    public Long getComponentId() {
        return componentId;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getVersionName() {
        return versionName;
    }

    public List<Long> getLicenseIds() {
        return licenseIds;
    }
}
