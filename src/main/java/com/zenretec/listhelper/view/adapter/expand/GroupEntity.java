/*
 * Item contract: heads report isGroupHead true and expose their child entities.
 */
package com.zenretec.listhelper.view.adapter.expand;

import java.util.List;

public interface GroupEntity {
        boolean isGroupHead();
        String getGroupName();
        int getChildCount();
        List<GroupEntity> getChildList();
}
