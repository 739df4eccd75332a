/*
 * Reads the version entry from the version.properties classpath resource, loading it fresh on
 * every call. A read failure is rethrown as an unchecked exception.
 */
package com.solridex.datamodel;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class GlobalContext {

    /**
     * The build's own version, which Maven writes into version.properties.
     */
    public static String getVersion() {
        Properties properties = new Properties();
        try (InputStream in = GlobalContext.class.getResourceAsStream("/version.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Gives null when the resource has no version entry.
        return properties.getProperty("version");
    }
}
