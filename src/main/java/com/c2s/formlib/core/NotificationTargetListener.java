/*
 * Declares a single hook that receives a NotificationTarget.
 */
package com.c2s.formlib.core;

import com.c2s.formlib.data.NotificationTarget;

public interface NotificationTargetListener {
    void onNotificationTarget(NotificationTarget notificationTarget);
}
