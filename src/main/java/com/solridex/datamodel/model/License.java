package com.solridex.datamodel.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "license")
public class License {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    private String spdxIdentifier;

    public String getSpdxIdentifierOrName() {
        // Only null falls back to name, so an empty identifier is returned as is, and null results
        // when both are null.
        return spdxIdentifier != null ? spdxIdentifier : name;
    }
}
