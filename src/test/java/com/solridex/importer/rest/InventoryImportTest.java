/*
 * Exercises the inventory import endpoint for INVENTORY_ONLY projects. Findings are posted as a
 * JSON string embedded in a text body, and results are checked as published or draft items with
 * their remote file paths. The first test walks one project through three imports in order, and
 * the second covers refusals and failures, including that failed runs are still recorded.
 */
package com.solridex.importer.rest;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

import org.junit.Test;

public class InventoryImportTest extends ApiTest {

    /**
     * The quotes are escaped twice because the findings array travels as a string value inside the
     * outer JSON body.
     */
    private static final String ZLIB = "{\\\"path\\\":\\\"/build/z.c\\\",\\\"componentName\\\":\\\"zlib\\\",\\\"versionName\\\":\\\"1.3\\\"}";
    private static final String OWN = "{\\\"path\\\":\\\"/build/lib/o.c\\\",\\\"componentName\\\":\\\"own\\\",\\\"versionName\\\":\\\"2\\\"}";

    /**
     * As the expectations show, rootPath /build is replaced by pathPrefix app in stored paths, so
     * /build/z.c becomes app/z.c.
     */
    private static String body(String... findings) {
        return "{\"source\":\"agent\",\"rootPath\":\"/build\",\"pathPrefix\":\"app\",\"fileCount\":2,\"findings\":\"["
                + String.join(",", findings) + "]\"}";
    }

    private Response post(String projectName, String body) {
        return target("importer/importInventory").queryParam("projectName", projectName).request().post(Entity.text(body));
    }

    @Test
    public void importPublishesOneItemPerComponentWithItsRemoteFiles() {
        sql("insert into project(id, name, projectType, owner_id, policyProfile) values (11, 'inv', 'INVENTORY_ONLY', 1, 'strict')");
        assertAnswer(200, "ok", post("inv", body(ZLIB, OWN)));
        // Item names join the component and version, and the project's policyProfile is copied
        // onto each item.
        assertEquals(Arrays.asList("own 2|PUBLISHED|strict|app/lib/o.c", "zlib 1.3|PUBLISHED|strict|app/z.c"),
                rows("select g.name, g.status, g.policyProfile, r.path from inventory_group g"
                        + " join inventory_remote_file r on r.inventoryId = g.id where g.projectId = 11 order by g.name"));
        assertEquals(Arrays.asList("COMPLETED|2|2"),
                rows("select status, findingCount, inventoryCount from import_record where projectId = 11"));

        // Re-importing only zlib turns own back to DRAFT and removes its remote file, as the left
        // join's null shows.
        assertAnswer(200, "ok", post("inv", body(ZLIB)));
        assertEquals(Arrays.asList("own 2|DRAFT|null", "zlib 1.3|PUBLISHED|app/z.c"),
                rows("select g.name, g.status, r.path from inventory_group g"
                        + " left join inventory_remote_file r on r.inventoryId = g.id where g.projectId = 11 order by g.name"));

        // Without rootPath and pathPrefix, the path is stored unchanged as /build/z.c.
        assertAnswer(200, "ok", post("inv", "{\"findings\":\"[" + ZLIB + "]\"}"));
        assertEquals(Arrays.asList("/build/z.c"), rows("select path from inventory_remote_file where projectId = 11"));
    }

    @Test
    public void importRefusesBadProjectsUsersAndData() {
        sql("insert into project(id, name, projectType, owner_id) values (12, 'std', 'STANDARD', 1), (13, 'others', 'INVENTORY_ONLY', 2)");
        assertAnswer(400, "No project name provided", post(null, body(ZLIB)));
        assertAnswer(400, "No project named nope", post("nope", body(ZLIB)));
        assertAnswer(400, "Project must be of type INVENTORY_ONLY, found STANDARD", post("std", body(ZLIB)));
        assertAnswer(400, "User admin does not have permission to import into project others", post("others", body(ZLIB)));

        // Granting user 1, the admin, analyst_workbench on project 13 lets the call that was
        // refused above succeed.
        sql("insert into project_permission(userId, projectId, permission) values (1, 13, 'analyst_workbench')");
        assertAnswer(200, "ok", post("others", body(ZLIB)));

        // Unparseable findings and a non-JSON body both answer 500, and each is still recorded as
        // a FAILED import.
        assertEquals(500, post("others", "{\"findings\":\"[1\"}").getStatus());
        assertEquals(500, post("others", "not json").getStatus());
        assertEquals(Arrays.asList("COMPLETED", "FAILED", "FAILED"), rows("select status from import_record where projectId = 13 order by id"));

        // With update_run emptied, imports are refused. The finally block restores a successful
        // run so later tests are unaffected.
        sql("delete from update_run");
        try {
            assertAnswer(500, "Cannot import because update service has not been run", post("others", body(ZLIB)));
        } finally {
            sql("insert into update_run(successful) values (true)");
        }
    }
}
