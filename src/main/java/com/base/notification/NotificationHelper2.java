/*
 * Keeps notification items in a plain HashMap keyed by string id; adding an existing id replaces
 * the earlier item, and no access is synchronized.
 */
package com.base.notification;

import java.util.HashMap;

public class NotificationHelper2 {
    HashMap<String, BaseNotificationItem> queue = new HashMap<>();

    public boolean contain(String id) {
        return queue.containsKey(id);
    }

    public BaseNotificationItem getNotifyItem(String id) {
        return queue.get(id);
    }

    public void add(String id, BaseNotificationItem notify) {
        queue.put(id, notify);
    }

    public void remove(String id) {
        queue.remove(id);
    }
}
