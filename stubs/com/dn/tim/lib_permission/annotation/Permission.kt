// Stands in for lib_permission (com.dn.tim.lib_permission.annotation), not served on Maven Central:
// the three method annotations the app marks its permission-needing methods and their outcome handlers with.
package com.dn.tim.lib_permission.annotation

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Permission(vararg val value: String)

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class PermissionDenied

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class PermissionCanceled
