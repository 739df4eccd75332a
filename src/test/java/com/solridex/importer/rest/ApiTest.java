package com.solridex.importer.rest;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.sql.DataSource;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.test.JerseyTest;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Serves the resources in memory over the real Spring context, on an in-memory database that
 * holds the users admin (the current user, id 1) and other (id 2) and a successful update run.
 */
public abstract class ApiTest extends JerseyTest {

    private static ClassPathXmlApplicationContext context;

    @Override
    protected Application configure() {
        if (context == null) {
            System.setProperty("jdbc.url", "jdbc:h2:mem:importer;DB_CLOSE_DELAY=-1");
            context = new ClassPathXmlApplicationContext("applicationContext.xml");
            sql("insert into users(id, login) values (1, 'admin'), (2, 'other')",
                    "insert into update_run(successful) values (true)");
        }
        return new ResourceConfig().packages("com.solridex.importer.rest").property("contextConfig", context);
    }

    static void sql(String... statements) {
        JdbcTemplate jdbc = new JdbcTemplate(context.getBean(DataSource.class));
        for (String statement : statements) {
            jdbc.execute(statement);
        }
    }

    /** Each row of the query as its values joined by |. */
    static List<String> rows(String query) {
        return new JdbcTemplate(context.getBean(DataSource.class)).queryForList(query).stream()
                .map(row -> row.values().stream().map(String::valueOf).collect(Collectors.joining("|")))
                .collect(Collectors.toList());
    }

    /** The reply's body, then its status. */
    static void assertAnswer(int status, String message, Response response) {
        assertEquals(message, response.readEntity(String.class));
        assertEquals(status, response.getStatus());
    }

    /** A zip whose one entry holds json; no entry when json is null. */
    static byte[] zip(String json) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            if (json != null) {
                zip.putNextEntry(new ZipEntry("audit.json"));
                zip.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toByteArray();
    }
}
