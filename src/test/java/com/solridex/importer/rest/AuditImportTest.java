/*
 * Exercises the audit-data import endpoint end to end. Each test seeds project rows through sql,
 * posts the EXPORT JSON with one boolean query flag, and reads back items, file links, reviewed
 * flags and the import record through rows. Each test uses its own project ids (21 to 25), so the
 * tests share one database without clashing, and expected values join a row's columns with "|".
 */
package com.solridex.importer.rest;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.Arrays;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.junit.Test;

public class AuditImportTest extends ApiTest {

    /** Entry "zlib": a.c matches with its MD5, b.c only by path, x.c not at all. */
    private static final String EXPORT = "{\"projectName\":\"old\",\"inventories\":["
            + "{\"name\":\"zlib\",\"filePaths\":[{\"filePath\":\"a.c\",\"md5\":\"m1\"},{\"filePath\":\"b.c\",\"md5\":\"changed\"},"
            + "{\"filePath\":\"x.c\",\"md5\":\"m9\"}]},"
            + "{\"name\":\"unmatched\",\"filePaths\":[{\"filePath\":\"x.c\",\"md5\":\"m9\"}]},"
            + "{\"filePaths\":[{\"filePath\":\"a.c\",\"md5\":\"m1\"}]}],"
            + "\"reviewedPaths\":[{\"filePath\":\"a.c\",\"md5\":\"m1\"},{\"filePath\":\"b.c\",\"md5\":\"changed\"}]}";

    /**
     * The export goes through zip and is sent as an octet stream. A null value makes JAX-RS drop
     * the parameter, so those calls test the flag's default, and a null json triggers the
     * empty-input refusal.
     */
    private Response post(int projectId, String flag, String value, String json) throws IOException {
        return target("importer/importProjectData").queryParam("projectId", projectId)
                .queryParam(flag, value).request()
                .post(Entity.entity(zip(json), MediaType.APPLICATION_OCTET_STREAM));
    }

    /**
     * Seeds a scanned STANDARD project whose files a.c (m1) and b.c (m2) give the export one MD5
     * match and one match by path only.
     */
    private static void standardProject(int id) {
        sql("insert into project(id, name, projectType, owner_id, policyProfile) values (" + id + ", 'std" + id + "', 'STANDARD', 1, 'strict')",
                "insert into scan(projectId) values (" + id + ")",
                "insert into scanned_file(projectId, path, md5, reviewed) values (" + id + ", 'a.c', 'm1', false), ("
                        + id + ", 'b.c', 'm2', false)");
    }

    /** Per item of the project: name, status, linked paths, remote paths. */
    private static String items(int projectId) {
        // Each listagg subquery yields null when no row exists, which is why unlinked items show
        // "null" in the expected strings.
        return rows("select g.name, g.status, (select listagg(s.path, ',') within group (order by s.path) from inventory_file f"
                + " join scanned_file s on s.id = f.scannedFileId where f.inventoryId = g.id),"
                + " (select listagg(r.path, ',') within group (order by r.path) from inventory_remote_file r where r.inventoryId = g.id)"
                + " from inventory_group g where g.projectId = " + projectId + " order by g.id").toString();
    }

    @Test
    public void importLinksMatchingFilesAndKeepsFailedEntries() throws IOException {
        standardProject(21);
        assertAnswer(200, "ok", post(21, "checkInventory", null, EXPORT));
        // Only zlib is published, with a.c and b.c linked. The entry named unmatched finds no file
        // and is dropped, and the nameless entry lands in the FAILED IMPORTS draft.
        assertEquals("[zlib|PUBLISHED|a.c,b.c|null, FAILED IMPORTS|DRAFT|null|null]", items(21));
        // The zlib note names x.c as not added. The FAILED IMPORTS row keeps the raw JSON of the
        // nameless entry.
        assertEquals(Arrays.asList("\nFile not added because it was not found or had changed: x.c",
                        "{\"filePaths\":[{\"filePath\":\"a.c\",\"md5\":\"m1\"}]}\n\n"),
                rows("select autoDetectionNotes from inventory_group where projectId = 21 order by id"));
        // b.c stays unreviewed because its MD5 in reviewedPaths ("changed") differs from the
        // scanned m2.
        assertEquals(Arrays.asList("a.c|true", "b.c|false"), rows("select path, reviewed from scanned_file where projectId = 21 order by path"));
        // findingCount 3 counts the three export entries, while inventoryCount 1 counts only zlib.
        assertEquals(Arrays.asList("COMPLETED|3|1"), rows("select status, findingCount, inventoryCount from import_record where projectId = 21"));
        // Importing the same export a second time into the same project is still answered with ok.
        assertAnswer(200, "ok", post(21, "checkInventory", null, EXPORT));
    }

    @Test
    public void importChecksMd5sAndCreatesEmptyItemsWhenAsked() throws IOException {
        standardProject(22);
        assertAnswer(200, "ok", post(22, "checkInventory", "true", EXPORT));
        // With MD5 checking on, b.c's mismatch ("changed" against m2) removes its link, leaving
        // only a.c.
        assertEquals("[zlib|PUBLISHED|a.c|null, FAILED IMPORTS|DRAFT|null|null]", items(22));

        standardProject(23);
        // The flag value "TRUE" in upper case is accepted as a boolean.
        assertAnswer(200, "ok", post(23, "createEmptyInventory", "TRUE", EXPORT));
        // createEmptyInventory keeps unmatched as a published item even though it has no linked
        // files.
        assertEquals("[zlib|PUBLISHED|a.c,b.c|null, unmatched|PUBLISHED|null|null, FAILED IMPORTS|DRAFT|null|null]", items(23));
    }

    @Test
    public void importStoresPathsOfAnInventoryOnlyProjectAsRemoteFiles() throws IOException {
        sql("insert into project(id, name, projectType, owner_id) values (24, 'inv24', 'INVENTORY_ONLY', 1)");
        assertAnswer(200, "ok", post(24, "checkInventory", null, EXPORT));
        // An INVENTORY_ONLY project has no scanned files, so every exported path, x.c included, is
        // stored as a remote file.
        assertEquals("[zlib|PUBLISHED|null|a.c,b.c,x.c, unmatched|PUBLISHED|null|x.c, FAILED IMPORTS|DRAFT|null|null]", items(24));
    }

    @Test
    public void importRefusesBadFlagsProjectsAndData() throws IOException {
        sql("insert into project(id, name, projectType, owner_id) values (25, 'unscanned', 'STANDARD', 1)");
        assertAnswer(400, "Value for query parameter should be a Boolean", post(25, "checkInventory", "maybe", EXPORT));
        assertAnswer(400, "No project with id 99", post(99, "checkInventory", null, EXPORT));
        assertAnswer(400, "Cannot import into project 25 because input data is empty.", post(25, "checkInventory", null, null));
        // Project 25 has no scan row, unlike the projects built by standardProject, so a valid
        // request is refused here.
        assertAnswer(400, "Project 25 must be scanned before you can import audit data", post(25, "checkInventory", null, EXPORT));
    }
}
