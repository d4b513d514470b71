/*
 * Reports whether the stored notification status is 1, the value NotificationTask writes after
 * posting its notification.
 */
package com.ixlalor.membership.sdk.notification;

import com.ixlalor.membership.sdk.data.AppRepository;

public final class NotificationStatus {

    public static boolean isNotificationFinished() {
        return 1 == AppRepository.getInstance().getNotificationStatus();
    }
}
