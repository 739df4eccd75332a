package com.solridex.datamodel.autoinventory;

import com.solridex.datamodel.dao.InventoryGroupDAO;
import com.solridex.datamodel.dao.ScanResultsDAO;
import com.solridex.datamodel.model.GroupReasonType;
import com.solridex.datamodel.model.InventoryGroup;
import com.solridex.datamodel.model.InventoryGroupImpl;
import com.solridex.datamodel.model.Project;
import com.solridex.datamodel.model.ScannedFile;
import com.solridex.datamodel.model.json.FilePathModel;
import com.solridex.datamodel.model.json.InventoryGroupModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Creates and fills a project's inventory items from imported findings.
 */
public class AutoInventoryService {

    private InventoryGroupDAO inventoryGroupDAO;
    private ScanResultsDAO scanResultsDAO;

    /**
     * Adds inventoryPath as a remote file to the project's item for each finding's component and
     * version, creating the item when there is none. Returns item id to whether it was created.
     */
    public Map<Integer, GroupReasonType> processCodeAwareFindings(Project project, String path, String inventoryPath,
                                                                  Set<FNCAFileFinding> findings) {
        Map<Integer, GroupReasonType> groups = new HashMap<>();
        for (FNCAFileFinding finding : findings) {
            String name = finding.getComponentName() + " " + finding.getVersionName();
            InventoryGroupImpl group = inventoryGroupDAO.getByName(project.getId(), name);
            GroupReasonType reason = GroupReasonType.UPDATED;
            if (group == null) {
                group = createGroup(project, name, InventoryGroup.AutoInventoryType.CODE_AWARE);
                reason = GroupReasonType.CREATED;
            }
            if (groups.putIfAbsent(group.getId(), reason) == null) {
                inventoryGroupDAO.createInventoryRemoteFile(project.getId(), group.getId(), inventoryPath);
            }
        }
        return groups;
    }

    /**
     * Returns null for an entry without a name; -1 for a standard project when none of the
     * entry's files matches and createEmptyInventory is off; else the id of the project's item of
     * that name, found or created, and published.
     */
    public Integer processAuditImport(Project project, InventoryGroupModel model, boolean checkMd5,
                                      boolean createEmptyInventory) {
        if (model.getName() == null) {
            return null;
        }
        if (project.getProjectType() == Project.ProjectType.STANDARD && !createEmptyInventory
                && model.getFilePaths().stream().allMatch(file -> findMatchingFile(file, project, checkMd5) == null)) {
            return -1;
        }
        InventoryGroupImpl group = inventoryGroupDAO.getByName(project.getId(), model.getName());
        if (group == null) {
            group = createGroup(project, model.getName(), InventoryGroup.AutoInventoryType.AUDIT_IMPORT);
        }
        inventoryGroupDAO.publish(group.getId(), project.getPolicyProfile());
        return group.getId();
    }

    private InventoryGroupImpl createGroup(Project project, String name, InventoryGroup.AutoInventoryType type) {
        InventoryGroupImpl group = new InventoryGroupImpl(project.getId(), name, type.getDisplayName(),
                InventoryGroup.Status.DRAFT, 1);
        inventoryGroupDAO.save(group);
        return group;
    }

    /**
     * The id of the project's scanned file at that path (with that MD5 when checkMd5), or null.
     */
    public Integer findMatchingFile(FilePathModel fileModel, Project project, boolean checkMd5) {
        ScannedFile file = scanResultsDAO.getScannedFile(project.getId(), fileModel.getFilePath());
        if (file == null || checkMd5 && !Objects.equals(file.getMd5(), fileModel.getMd5())) {
            return null;
        }
        return file.getId();
    }

    public void setInventoryGroupDAO(InventoryGroupDAO inventoryGroupDAO) {
        this.inventoryGroupDAO = inventoryGroupDAO;
    }

    public void setScanResultsDAO(ScanResultsDAO scanResultsDAO) {
        this.scanResultsDAO = scanResultsDAO;
    }
}
