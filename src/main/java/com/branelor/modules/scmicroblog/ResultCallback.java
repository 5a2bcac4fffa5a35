package com.branelor.modules.scmicroblog;

/**
 * ResultCallback a simple callback interface for a task result
 */
interface ResultCallback {
    /**
     * Receives the error message, the response and the id returned with the result.
     */
    void onResult(String errorMessage, String response, int id);
}
