/*
 * Reads an entire stream into a UTF-8 string with Commons IO, and refuses a null stream instead of
 * returning empty text. The stream is left open for the caller to close.
 */
package com.branelor.modules.scmicroblog;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

class StreamUtils {

    /**
     * Reads the whole stream as UTF-8 text. A null stream, such as a missing error stream, is
     * refused with IllegalArgumentException.
     */
    static String inputStreamToString(InputStream in) throws IOException {
        if (in == null) {
            throw new IllegalArgumentException("No stream to read");
        }
        return IOUtils.toString(in, StandardCharsets.UTF_8);
    }
}
