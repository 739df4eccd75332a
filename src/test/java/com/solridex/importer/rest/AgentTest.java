/*
 * Drives the agent endpoints on the in-memory server. Supports must report the build version, and
 * status must ask for an update unless given the bundled package's MD5. Download must serve a zip
 * whose MD5 status accepts, and rules lookup must answer with exact JSON built from rows seeded by
 * SQL.
 */
package com.solridex.importer.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Properties;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

import org.junit.Test;

public class AgentTest extends ApiTest {

    private static String md5(byte[] data) throws Exception {
        // Hex MD5 of the bytes. Signum 1 makes the digest a positive number, and %032x pads
        // leading zeros to 32 digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private Response lookup(String json) {
        return target("agent/rulesLookup").request().post(Entity.json(json));
    }

    @Test
    public void supportsGivesTheBuildVersion() {
        String body = target("agent/supports").request().get(String.class);
        // Accepts major.minor followed by any text free of quotes and dollar signs, such as 2.4 or
        // 2.4.1-SNAPSHOT.
        assertTrue(body, body.matches("\\{\"fnci.version\":\"\\d+\\.\\d+[^\"$]*\"}"));
    }

    @Test
    public void statusAsksForAnUpdateOnlyForAnotherMd5() throws Exception {
        Properties shipped = new Properties();
        // The MD5 of the bundled package, read from the test classpath.
        shipped.load(getClass().getResourceAsStream("/codeaware-embedded-md5.properties"));
        String current = shipped.getProperty("md5");
        assertEquals("{\"update\":\"no\",\"md5\":\"" + current + "\",\"version\":\"1.0\"}",
                target("agent/status").queryParam("md5", current).request().get(String.class));
        // Both a different MD5 and no MD5 at all must ask for an update.
        assertTrue(target("agent/status").queryParam("md5", "0").request().get(String.class).contains("\"update\":\"yes\""));
        assertTrue(target("agent/status").request().get(String.class).contains("\"update\":\"yes\""));
    }

    @Test
    public void downloadGivesTheZipWhoseMd5StatusNames() throws Exception {
        Response response = target("agent/download").request().get();
        assertEquals(200, response.getStatus());
        assertEquals("application/zip", response.getMediaType().toString());
        assertEquals("attachment; filename=codeaware-embedded-1.0.zip", response.getHeaderString("Content-Disposition"));
        String md5 = md5(response.readEntity(byte[].class));
        // Ties download to status: the served bytes must hash to the MD5 that status treats as
        // current.
        assertTrue(target("agent/status").queryParam("md5", md5).request().get(String.class).contains("\"update\":\"no\""));
    }

    @Test
    public void rulesLookupGivesOneResultPerRuleOfExistingComponents() {
        sql("insert into license(id, name, spdxIdentifier) values (1, 'MIT License', 'MIT'), (2, 'Own License', null)",
                "insert into component(id, name) values (10, 'zlib')",
                "insert into aw_file_rule(id, md5, confidence, componentId, componentName, versionName) values"
                        + " (1, 'm1', 'HIGH', 10, 'stale name', '1.3'), (2, 'm1', 'LOW', null, 'own-lib', '2.0'),"
                        + " (3, 'm2', 'LOW', 99, 'gone', '1')",
                "insert into aw_file_rule_license(rule_id, license_id) values (1, 1), (1, 77), (1, 2)");
        Response response = lookup("{\"md5\":[\"m1\",\"m2\",\"none\"]}");
        assertEquals(200, response.getStatus());
        assertEquals("[{\"confidence\":\"HIGH\",\"md5\":\"m1\",\"ruleId\":1,\"componentName\":\"zlib\",\"versionName\":\"1.3\","
                + "\"licenses\":[\"MIT\",\"Own License\"]},{\"confidence\":\"LOW\",\"md5\":\"m1\",\"ruleId\":2,"
                + "\"componentName\":\"own-lib\",\"versionName\":\"2.0\",\"licenses\":[]}]", response.readEntity(String.class));
    }

    @Test
    public void rulesLookupRefusesInputWithoutMd5s() {
        Response response = lookup("{}");
        assertEquals(400, response.getStatus());
        // The message has two spaces before element and must match exactly.
        assertEquals("{\"message\":\"No md5  element found\"}", response.readEntity(String.class));
        // Unparsable JSON is refused with 400 as well.
        assertEquals(400, lookup("[").getStatus());
    }
}
