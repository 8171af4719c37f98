/*
 * Serves the client script as one JavaScript resource: at class load it reads /js/index.txt,
 * appends each listed file under /js/ in listed order into a single byte array, and hands out
 * fresh streams over that array.
 */
package io.lornevex.rt.core.resource;

import io.lornevex.rt.core.util.StreamUtil;
import io.lornevex.rt.spi.resource.ResourceMapping;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ScriptResourceMapping implements ResourceMapping {
    public static final String SCRIPT_PREFIX = "/js/";
    public static final String INDEX_URL = SCRIPT_PREFIX + "index.txt";

    private static final byte[] CONCAT_SCRIPT;

    static {
        InputStream inputStream = ScriptResourceMapping.class.getResourceAsStream(INDEX_URL);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while (reader.ready()) {
                String line = reader.readLine();
                // Lines starting with # and empty lines are skipped; all other lines are used
                // untrimmed as file names.
                if (!line.startsWith("#") && line.length() != 0) {
                    InputStream fileInputStream = ScriptResourceMapping.class.getResourceAsStream(SCRIPT_PREFIX + line);
                    StreamUtil.copyStream(fileInputStream, outputStream);
                    fileInputStream.close();
                }
            }
            reader.close();
            CONCAT_SCRIPT = outputStream.toByteArray();
        } catch (Exception e) {
            // Any read failure aborts class initialization, so the mapping cannot be used at all.
            throw new ExceptionInInitializerError(e);
        }
    }

    public InputStream getInputStream() {
        // Each call gets its own stream positioned at the start, so concurrent readers don't share
        // a read position.
        return new ByteArrayInputStream(CONCAT_SCRIPT);
    }

    @Override
    public String getModeName() {
        return "script";
    }

    @Override
    public String getContentType() {
        return "text/javascript";
    }
}
