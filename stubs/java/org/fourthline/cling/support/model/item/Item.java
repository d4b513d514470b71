/*
 * Replacement (written from its callers) of Cling's Item: a DIDL-Lite item.
 */
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;

public class Item extends DIDLObject {

    public Item(String clazz, String id, String parentID, String title, String creator, Res... resources) {
        super(clazz, id, parentID, title, creator, resources);
    }
}
