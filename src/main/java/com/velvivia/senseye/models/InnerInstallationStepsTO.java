/*
 * Wraps a list of installation pages, with size and page lookup that treat a missing list as no
 * pages.
 */
package com.velvivia.senseye.models;

import java.util.List;

public class InnerInstallationStepsTO {

    public List<InnerInstallationPageTO> getPages() {
        return pages;
    }

    public void setPages(List<InnerInstallationPageTO> pages) {
        this.pages = pages;
    }

    private List<InnerInstallationPageTO> pages;

    /**
     * A null list counts as zero pages.
     */
    public int size() {
        return pages == null ? 0 : pages.size();
    }

    public InnerInstallationPageTO getPage(int pos) {
        // Returns null when there is no list; otherwise an index outside 0 to size minus 1 throws
        // from List.get.
        return pages == null ? null : pages.get(pos);
    }
}
