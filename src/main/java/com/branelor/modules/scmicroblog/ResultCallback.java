package com.branelor.modules.scmicroblog;

/**
 * ResultCallback a simple callback interface for a task result
 */
interface ResultCallback {
    /**
     * Receives the saved file's path and the id it belongs to, or null and an error text, together
     * with the HTTP status or a negative code when the request failed on the device.
     */
    void onResult(String path, String id, int responseCode);
}
