/*
 * Replacement (written from its callers) of Cling's Container: a DIDL-Lite container
 * (upnp:class object.container) with its child count and whether it can be searched.
 */
package org.fourthline.cling.support.model.container;

import org.fourthline.cling.support.model.DIDLObject;

public class Container extends DIDLObject {
    private Integer childCount;
    private boolean searchable;

    public Container() {
        super("object.container", null, null, null, null);
    }

    public Integer getChildCount() {
        return childCount;
    }

    public void setChildCount(Integer childCount) {
        this.childCount = childCount;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }
}
