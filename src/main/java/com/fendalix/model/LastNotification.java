/*
 * Holds a notification id and an untyped description.
 */
package com.fendalix.model;

class LastNotification {
    public Object notificationDescription;
    public int notificationId;
}
