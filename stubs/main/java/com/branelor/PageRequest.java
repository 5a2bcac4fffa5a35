package com.branelor;

/**
 * Stand-in for the app-builder platform's page request: the page's type and id.
 */
public class PageRequest {
    private final String pageType;
    private final String pageId;

    public PageRequest(String pageType, String pageId) {
        this.pageType = pageType;
        this.pageId = pageId;
    }

    public String getPageType() {
        return pageType;
    }

    public String getPageId() {
        return pageId;
    }
}
