/*
 * Stand-in for grantap's com.example.captain_miao.grantap.annotation.PermissionDenied (not served by any registry
 * here): marks the method to call when the permissions are denied.
 */
package com.example.captain_miao.grantap.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionDenied {
}
