/*
 * Reads a project's scans and scanned files, and changes review flags and import records through
 * bulk HQL updates.
 */
package com.solridex.datamodel.dao;

import com.solridex.datamodel.model.Scan;
import com.solridex.datamodel.model.ScannedFile;
import com.solridex.datamodel.model.pse.ImportRecord;

public class ScanResultsDAO extends BaseDAO {

    public Scan getLastScanForProject(int projectId) {
        // Ordering by id descending puts the scan with the highest id first. The result is null
        // when the project has no scan.
        return first("from Scan where projectId = ?0 order by id desc", projectId);
    }

    public ScannedFile getScannedFile(int projectId, String path) {
        // The path must match exactly; the result is the first match, or null.
        return first("from ScannedFile where projectId = ?0 and path = ?1", projectId, path);
    }

    public void setReviewed(int scannedFileId, boolean reviewed) {
        bulkUpdate("update ScannedFile set reviewed = ?0 where id = ?1", reviewed, scannedFileId);
    }

    public void inventoryImportCompleted(int importId, int inventoryCount) {
        // Bulk updates go straight to the database, so an ImportRecordImpl already held in memory
        // keeps its old status.
        bulkUpdate("update ImportRecordImpl set status = ?0, inventoryCount = ?1 where id = ?2",
                ImportRecord.Status.COMPLETED, inventoryCount, importId);
    }

    public void importFailed(int importId, String message, String json) {
        bulkUpdate("update ImportRecordImpl set status = ?0, message = ?1, json = ?2 where id = ?3",
                ImportRecord.Status.FAILED, message, json, importId);
    }
}
