package com.branelor.modules.scmicroblog;

/**
 * TextCallback a simple callback interface for a text result
 */
interface TextCallback {
    /**
     * Receives the response text together with its HTTP status, or with DropboxClient's own code
     * (negative, or 999 for a refused upload) when the request failed on the device.
     */
    void onText(String text, int responseCode);
}
