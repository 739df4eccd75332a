package com.solridex.datamodel.model.json;

import java.util.List;

/**
 * Audit data of a project as exported: its inventory items with their files, and the paths
 * reviewed in it.
 */
public class ProjectModel {

    private String projectName;
    private List<InventoryGroupModel> inventories;
    private List<FilePathModel> reviewedPaths;

    public String getProjectName() {
        return projectName;
    }

    public List<InventoryGroupModel> getInventories() {
        return inventories;
    }

    public List<FilePathModel> getReviewedPaths() {
        return reviewedPaths;
    }
}
