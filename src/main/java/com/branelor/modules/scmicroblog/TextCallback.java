package com.branelor.modules.scmicroblog;

/**
 * TextCallback a simple callback interface for a text result
 */
interface TextCallback {
    /**
     * Receives a text response together with the id it belongs to.
     */
    void onText(String response, int id);
}
