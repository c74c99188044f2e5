// Stands in for RxDownload4's notification creator (zlc.season.rxdownload4.notification), published on JitPack
// only, not on Maven Central. Plain stand-in: no download notification is shown here.
package zlc.season.rxdownload4.notification

interface NotificationCreator

class SimpleNotificationCreator : NotificationCreator
