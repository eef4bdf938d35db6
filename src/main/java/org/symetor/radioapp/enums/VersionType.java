/*
 * Plain enum of six constants with no fields or behaviour.
 */
package org.symetor.radioapp.enums;

public enum VersionType {
    Branding,
    Favorites,
    PushNotification,
    NotReceivedPushNotificationId,
    NotReceivedRegularPushNotificationCheck,
    ChannelsLastUpdate
}
