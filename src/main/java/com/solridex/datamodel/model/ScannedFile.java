/*
 * Maps one scanned file of a project by path and MD5, with a reviewed flag changed through bulk
 * updates. Imports match these files by path, and also by MD5 when asked.
 */
package com.solridex.datamodel.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "scanned_file")
public class ScannedFile {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;
    private int projectId;
    private String path;
    private String md5;
    private boolean reviewed;

    public int getId() {
        return id;
    }

    public String getMd5() {
        return md5;
    }
}
