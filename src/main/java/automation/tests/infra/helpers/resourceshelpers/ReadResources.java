/*
 * Finds a named resource through the system class loader and returns it either as a file system
 * Path or as a buffered reader.
 */
package automation.tests.infra.helpers.resourceshelpers;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ReadResources {
    private ReadResources() {
    }

    public static Reader getBufferedReader(String filename) throws URISyntaxException, IOException {
        // Files.newBufferedReader decodes the file as UTF-8.
        return Files.newBufferedReader(uriFromFilename(filename));
    }

    public static Path uriFromFilename(String filename) throws URISyntaxException {
        // getSystemResource returns null for a missing resource, so toURI then throws
        // NullPointerException.
        URI uri = ClassLoader.getSystemResource(filename).toURI();
        return Paths.get(uri);
    }
}
