/*
 * Empty marker event, posted when every returned permission result is granted.
 */
package com.jb.networkprotector.function.permission.marshmallow;

public class PermissionGrantedTask {
}
