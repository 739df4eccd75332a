/*
 * Runs two kinds of import into a project, each tracked by an import record. Both public import
 * methods check that the reference-data update has run, load the project, check its type and the
 * current user's rights, save an ImportRecordImpl for its id, parse the JSON, fill in the record,
 * do the work, then mark the record completed. A failure after the record is saved marks it
 * failed, stores the message and raw JSON, and rethrows. importInventory turns FNCA findings into
 * code-aware inventory and republishes groups; importAuditData replays inventory entries and
 * reviewed paths from a ProjectModel. All collaborators come in through setters.
 */
package com.solridex.importer.service;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solridex.datamodel.autoinventory.AutoInventoryService;
import com.solridex.datamodel.autoinventory.FNCAFileFinding;
import com.solridex.datamodel.autoinventory.FNCAJson;
import com.solridex.datamodel.dao.InventoryGroupDAO;
import com.solridex.datamodel.dao.ProjectDAO;
import com.solridex.datamodel.dao.ReferenceDataDAO;
import com.solridex.datamodel.dao.ScanResultsDAO;
import com.solridex.datamodel.dao.UserDAO;
import com.solridex.datamodel.model.GroupReasonType;
import com.solridex.datamodel.model.InventoryGroup;
import com.solridex.datamodel.model.InventoryGroupImpl;
import com.solridex.datamodel.model.Project;
import com.solridex.datamodel.model.User;
import com.solridex.datamodel.model.json.FilePathModel;
import com.solridex.datamodel.model.json.InventoryGroupModel;
import com.solridex.datamodel.model.json.ProjectModel;
import com.solridex.datamodel.model.pse.ImportRecord;
import com.solridex.datamodel.model.pse.ImportRecordImpl;
import com.solridex.security.service.PermissionService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.exception.ConstraintViolationException;
import org.springframework.dao.DataIntegrityViolationException;

public class ImporterService {

    private static final Log log = LogFactory.getLog(ImporterService.class);
    private AutoInventoryService autoInventoryService;
    private InventoryGroupDAO inventoryGroupDAO;
    private ProjectDAO projectDAO;
    private ScanResultsDAO scanResultsDAO;
    private ReferenceDataDAO referenceDataDAO;
    private UserDAO userDAO;
    private PermissionService permissionService;

    /**
     * Imports FNCA json into an inventory-only project and creates file
     * inventory.
     *
     * @param projectName
     * @param json
     * @throws IllegalArgumentException
     * @throws IOException
     */
    public void importInventory(String projectName, String json) throws IllegalArgumentException, IOException {
        // Stays null until the import record is saved. Failures before that point (update not run,
        // unknown project, wrong type, no permission) are thrown without touching any record.
        Integer importId = null;
        try {
            // Refuses any import until the reference-data update has completed.
            if (!referenceDataDAO.hasUpdateRunSuccessfully()) {
                throw new IllegalStateException("Cannot import because update service has not been run");
            }

            // Throws IllegalArgumentException for a null or unknown name, so project is not null
            // below.
            Project project = getProject(projectName);

            if (project.getProjectType() != Project.ProjectType.INVENTORY_ONLY) {
                throw new IllegalArgumentException("Project must be of type " +
                        Project.ProjectType.INVENTORY_ONLY + ", found " + project.getProjectType());
            }

            // ensure only project owner or an analyst may import
            User user = userDAO.getCurrentUser();
            // The owner passes this check; anyone else needs the analyst role on this project.
            if (user.getId() != project.getOwner().getId() &&
                    !permissionService.isAnalyst(user.getId(), project.getId())) {
                throw new IllegalArgumentException("User " + user.getLogin() +
                        " does not have permission to import into project " + projectName);
            }

            ImportRecordImpl importRecord = new ImportRecordImpl(project.getId(),
                    ImportRecord.Type.INVENTORY_IMPORT, user);
            // The id returned by save is cast to Integer. From here on, failures are recorded
            // against this record.
            importId = (Integer) scanResultsDAO.save(importRecord);

            // parse data from json
            InventoryImportData importData = new Gson().fromJson(json,
                    InventoryImportData.class);

            // read FNCA json format into memory
            SetMultimap<String, FNCAFileFinding> findingsMap = HashMultimap.create();
            // processFNCAJson reads the findings string into the multimap, keyed by path, and its
            // returned count becomes the record's finding count. Because it is a HashMultimap, a
            // repeated path/finding pair is kept once and key order is not fixed.
            int findingCount = FNCAJson.processFNCAJson(findingsMap, null, importData.getFindings());
            // The record gets the caller's source, version, description and file count before any
            // inventory is touched.
            updateImportRecord(importId, importData, findingCount);

            // clear existing remote files of the project
            inventoryGroupDAO.clearRemoteFiles(project.getId());

            // process retrieved data
            int inventoryCount = 0;
            // Each distinct path is processed once, together with all of its findings.
            for (String path : findingsMap.keySet()) {
                // fixes path; remove root path and add as prefix instead
                String inventoryPath = path;
                // Rewrites paths under the root into the prefix. For example, rootPath "/src/app",
                // pathPrefix "lib", path "/src/app/a.c" gives "lib/a.c". Other paths, and all paths
                // when no rootPath is given, are kept unchanged. Findings are still looked up under
                // the original path.
                if (importData.rootPath != null && path.startsWith(importData.rootPath)) {
                    inventoryPath = importData.pathPrefix + path.substring(importData.rootPath.length());
                }
                Map<Integer, GroupReasonType> map = autoInventoryService.processCodeAwareFindings(project, path, inventoryPath,
                        findingsMap.get(path));
                // The total adds up per-path map sizes, so a group returned for two paths is
                // counted twice.
                inventoryCount += map.size();
            }
            log.info("Import created/updated " + inventoryCount + " inventory items.");

            // unpublish inventory without files
            inventoryGroupDAO.unpublishEmptyGroups(project.getId());

            // re-publish inventory
            List<InventoryGroupImpl> inventoryGroups = inventoryGroupDAO.getInventoryForProject(project.getId(), false);
            // Only groups that still have files are published again, with the project's policy
            // profile. Empty groups stay unpublished from the step above.
            for (InventoryGroupImpl inventoryGroup : inventoryGroups) {
                if (inventoryGroup.getFileCount() > 0) {
                    inventoryGroupDAO.publish(inventoryGroup.getId(), project.getPolicyProfile());
                }
            }

            scanResultsDAO.inventoryImportCompleted(importId, inventoryCount);
        } catch (IOException | RuntimeException e) {
            if (importId != null) {
                scanResultsDAO.importFailed(importId, e.getMessage(), json);
            }
            throw e;
        }
    }

    /**
     * Imports audit data into a project. Links files to analyst workbench.
     *
     * @param projectId
     * @param checkMd5ForInventory
     * @param checkMd5ForReviewed
     * @param createEmptyInventory
     * @param json
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     */
    public void importAuditData(int projectId, Boolean checkMd5ForInventory, Boolean checkMd5ForReviewed,
                                Boolean createEmptyInventory, String json)
            throws IllegalArgumentException, IllegalStateException {
        Integer importId = null;
        try {
            log.info("Starting import into project " + projectId);

            if (!referenceDataDAO.hasUpdateRunSuccessfully()) {
                throw new IllegalStateException("Cannot import because update service has not been run");
            }

            // Returns whatever the DAO gives for this id.
            Project project = getProject(projectId);
            // check that at least one scan has been performed for standard projects
            if (project.getProjectType() == Project.ProjectType.STANDARD &&
                    scanResultsDAO.getLastScanForProject(project.getId()) == null) {
                throw new IllegalArgumentException("Project " + projectId + " must be scanned before you can import audit data");
            }

            // ensure only project owner or an analyst may import
            User user = userDAO.getCurrentUser();
            // Unlike importInventory, a non-owner here needs the analyst_workbench permission
            // rather than the analyst role.
            if (user.getId() != project.getOwner().getId() &&
                    !permissionService.isAuthorized(user.getId(), "analyst_workbench",
                            project.getId())) {
                throw new IllegalArgumentException("User " + user.getLogin() +
                        " does not have permission to import into project " + projectId);
            }

            // Null options fall back to defaults: no MD5 check for inventory files, an MD5 check
            // for reviewed files, and no empty inventory.
            if (checkMd5ForInventory == null) {
                checkMd5ForInventory = false;
            }
            if (checkMd5ForReviewed == null) {
                checkMd5ForReviewed = true;
            }
            if (createEmptyInventory == null) {
                createEmptyInventory = false;
            }

            ImportRecordImpl importRecord = new ImportRecordImpl(project.getId(),
                    ImportRecord.Type.AUDIT_IMPORT, user);
            importId = (Integer) scanResultsDAO.save(importRecord);

            // parse data from json
            ProjectModel projectModel = readProjectModelJson(json);
            // readProjectModelJson turns malformed JSON into IllegalArgumentException, which the
            // catch below still records as a failure because the record already exists.
            List<InventoryGroupModel> inventoryList = projectModel.getInventories();
            // The description holds the target id, time, source project name and the two MD5
            // options; createEmptyInventory is not included.
            String description = "Import into " + projectId + " on " + new Date()
                    + ", Original project name = " + projectModel.getProjectName()
                    + ", Options: " + " checkMd5ForInventory = " + checkMd5ForInventory
                    + " checkMd5ForReviewed  = " + checkMd5ForReviewed;
            // The finding count stored is the number of inventory entries, not files. For example,
            // three entries with ten paths each record 3.
            updateImportRecord(importId, "Audit Import", description, inventoryList.size());

            // process files and inventory
            int inventoryCount = 0;
            List<InventoryGroupModel> badInventory = new ArrayList<>();
            for (InventoryGroupModel inventoryGroupModel : inventoryList) {
                // processAuditImport has three outcomes. Null means the entry could not be
                // processed, -1 means no inventory was created, and any other value is the id of
                // the created or updated group.
                Integer inventoryId = autoInventoryService.processAuditImport(project, inventoryGroupModel, checkMd5ForInventory,
                        createEmptyInventory);
                if (inventoryId == null) {
                    // hit a problem processing this inventory
                    badInventory.add(inventoryGroupModel);
                    continue;
                } else if (inventoryId == -1) {
                    // no inventory was created for this entry
                    continue;
                }
                // inventory was created or updated
                inventoryCount++;
                // Files are attached only for entries that produced a group. Skipped and failed
                // entries add neither files nor count.
                processInventoryFiles(project, inventoryId, inventoryGroupModel.getFilePaths(),
                        checkMd5ForInventory);
            }

            // Failed entries are collected into one new group instead of aborting, so the rest of
            // the import still completes.
            if (!badInventory.isEmpty()) {
                createFailedInventoryGroup(project, badInventory);
            }

            // Reviewed paths are applied only to standard projects, which have scanned files to
            // match against.
            if (project.getProjectType() == Project.ProjectType.STANDARD) {
                // process reviewed files
                processReviewedFiles(project, projectModel, checkMd5ForReviewed);
            }

            scanResultsDAO.inventoryImportCompleted(importId, inventoryCount);
            log.info("Finished import into project " + projectId);
        } catch (Exception e) {
            log.error("Error during import into project " + projectId, e);
            if (importId != null) {
                scanResultsDAO.importFailed(importId, e.getMessage(), json);
            }
            throw e;
        }
    }

    /**
     * Turns Gson syntax errors into IllegalArgumentException carrying the same message. Other
     * exceptions pass through unchanged.
     */
    private ProjectModel readProjectModelJson(String json) {
        try {
            return new Gson().fromJson(json, ProjectModel.class);
        } catch (JsonSyntaxException e) {
            log.error("Invalid json for project import", e);
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * A reviewed path is marked reviewed only when findMatchingFile locates it, with an MD5 check
     * when requested. Misses are logged as warnings and do not fail the import.
     */
    private void processReviewedFiles(Project project, ProjectModel projectModel,
                                      boolean checkMd5ForReviewed) {
        for (FilePathModel fileModel : projectModel.getReviewedPaths()) {
            Integer scannedFileId = autoInventoryService.findMatchingFile(fileModel, project, checkMd5ForReviewed);
            if (scannedFileId == null) {
                log.warn("File not marked as reviewed during import because it was not found or had changed: " + fileModel.getFilePath());
            } else {
                scanResultsDAO.setReviewed(scannedFileId, true);
            }
        }
    }

    /**
     * Saves one new DRAFT group named FAILED IMPORTS for this import. Its auto-detection notes
     * hold each failed entry serialized back to JSON, with a blank line between entries.
     */
    private void createFailedInventoryGroup(Project project, List<InventoryGroupModel> badInventory) {
        log.warn("Creating failed import inventory item for project " + project.getName());
        InventoryGroupImpl inventory = new InventoryGroupImpl(project.getId(), "FAILED IMPORTS",
                InventoryGroup.AutoInventoryType.AUDIT_IMPORT.getDisplayName(),
                InventoryGroup.Status.DRAFT, 1);

        StringBuilder builder = new StringBuilder();
        for (InventoryGroupModel model : badInventory) {
            builder.append(new Gson().toJson(model));
            builder.append("\n\n");
        }
        inventory.setAutoDetectionNotes(builder.toString());

        inventoryGroupDAO.save(inventory);
    }

    /**
     * For standard projects each path must match a scanned file before it is linked to the group.
     * For other project types the path is stored as a remote file without any check. Misses are
     * collected and appended to the group's notes in one save at the end.
     */
    private void processInventoryFiles(Project project, Integer inventoryId,
                                       List<FilePathModel> files, boolean checkMd5ForInventory) {
        // Each miss adds a line that starts with a newline. For example, existing notes "A" plus a
        // miss for x.c become "A", a line break, then the not-added message for x.c.
        String notes = "";
        for (FilePathModel fileModel : files) {
            if (project.getProjectType() == Project.ProjectType.STANDARD) {
                Integer scannedFileId = autoInventoryService.findMatchingFile(fileModel, project, checkMd5ForInventory);
                if (scannedFileId == null) {
                    notes += "\nFile not added because it was not found or had changed: " + fileModel.getFilePath();
                } else {
                    // Linking a file already in the group raises an integrity or constraint
                    // violation, which is treated as success and only logged.
                    try {
                        inventoryGroupDAO.addFileToGroup(inventoryId, scannedFileId, "imported");
                    } catch (DataIntegrityViolationException | ConstraintViolationException e) {
                        log.info("File " + scannedFileId + " is already in inventory " + inventoryId);
                    }
                }
            } else {
                // code aware - simply save the path without trying to verify the file exists
                inventoryGroupDAO.createInventoryRemoteFile(project.getId(), inventoryId, fileModel.getFilePath());
            }
        }
        // The group is reloaded and saved only when at least one file was missed.
        if (!notes.isEmpty()) {
            // handle failed files
            InventoryGroupImpl inventoryGroup = inventoryGroupDAO.get(InventoryGroupImpl.class, inventoryId);
            String newNotes = inventoryGroup.getAutoDetectionNotes();
            if (newNotes == null) {
                newNotes = notes;
            } else {
                newNotes = newNotes + notes;
            }
            inventoryGroup.setAutoDetectionNotes(newNotes);
            inventoryGroupDAO.saveOrUpdate(inventoryGroup);
        }
    }

    /**
     * Audit variant: sets description, finding count and source. File count and source version are
     * not set here.
     */
    private void updateImportRecord(Integer importId, String source, String description, int numFindings) {
        ImportRecordImpl importRecord = scanResultsDAO.load(ImportRecordImpl.class, importId);
        importRecord.setDescription(description);
        importRecord.setFindingCount(numFindings);
        importRecord.setSource(source);

        scanResultsDAO.saveOrUpdate(importRecord);
    }

    /**
     * Inventory variant: copies the caller-supplied metadata from the parsed JSON, plus the
     * finding count passed in.
     */
    private void updateImportRecord(Integer importId, InventoryImportData importData, int numFindings) {
        ImportRecordImpl importRecord = scanResultsDAO.load(ImportRecordImpl.class, importId);
        importRecord.setDescription(importData.getDescription());
        importRecord.setFileCount(importData.getFileCount());
        importRecord.setFindingCount(numFindings);
        importRecord.setSource(importData.getSource());
        importRecord.setSourceVersion(importData.getSourceVersion());

        scanResultsDAO.saveOrUpdate(importRecord);
    }

    /**
     * A null name and an unknown name both raise IllegalArgumentException, so callers never
     * receive null.
     */
    public Project getProject(String projectName) {
        if (projectName == null) {
            throw new IllegalArgumentException("No project name provided");
        }
        Project project = projectDAO.getByName(projectName);
        if (project == null) {
            throw new IllegalArgumentException("No project named " + projectName);
        }
        return project;
    }

    /**
     * Returns the DAO result as is, with no null or existence check.
     */
    public Project getProject(int projectId) {
        return projectDAO.getById(projectId);
    }

    /**
     * Holds the parsed inventory import request. Gson fills the fields by name, so the field names
     * are the JSON keys. Absent keys leave the strings null and fileCount 0. importInventory reads
     * rootPath and pathPrefix directly rather than through the getters.
     */
    public static class InventoryImportData {
        String source, sourceVersion, rootPath, pathPrefix, description, findings;
        /**
         * Only copied into the import record as its file count; the findings processing does not
         * use it.
         */
        int fileCount;

        public InventoryImportData(String source, String sourceVersion, String rootPath, String pathPrefix, int fileCount,
                                   String description, String findings) {
            this.source = source;
            this.sourceVersion = sourceVersion;
            this.rootPath = rootPath;
            this.pathPrefix = pathPrefix;
            this.fileCount = fileCount;
            this.description = description;
            this.findings = findings;
        }

        public String getSource() {
            return source;
        }

        public String getSourceVersion() {
            return sourceVersion;
        }

        public String getRootPath() {
            return rootPath;
        }

        public String getPathPrefix() {
            return pathPrefix;
        }

        public int getFileCount() {
            return fileCount;
        }

        public String getDescription() {
            return description;
        }

        public String getFindings() {
            return findings;
        }
    }


    /**
     * The import methods do not check for missing collaborators, so a setter left uncalled shows
     * up as a NullPointerException at first use.
     */
    public void setAutoInventoryService(AutoInventoryService autoInventoryService) {
        this.autoInventoryService = autoInventoryService;
    }

    public void setProjectDAO(ProjectDAO projectDAO) {
        this.projectDAO = projectDAO;
    }

    public void setScanResultsDAO(ScanResultsDAO scanResultsDAO) {
        this.scanResultsDAO = scanResultsDAO;
    }

    public void setReferenceDataDAO(ReferenceDataDAO referenceDataDAO) {
        this.referenceDataDAO = referenceDataDAO;
    }

    public void setUserDAO(UserDAO userDAO) {
        this.userDAO = userDAO;
    }

    public void setPermissionService(PermissionService permissionService) {
        this.permissionService = permissionService;
    }

    public void setInventoryGroupDAO(InventoryGroupDAO inventoryGroupDAO) {
        this.inventoryGroupDAO = inventoryGroupDAO;
    }



}
