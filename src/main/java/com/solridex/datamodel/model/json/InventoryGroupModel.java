/*
 * An imported inventory item: a name, which may be null, and its list of file paths.
 */
package com.solridex.datamodel.model.json;

import java.util.List;

public class InventoryGroupModel {

    private String name;
    private List<FilePathModel> filePaths;

    public String getName() {
        return name;
    }

    public List<FilePathModel> getFilePaths() {
        return filePaths;
    }
}
