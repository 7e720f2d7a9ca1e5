/*
 * Reports that permissions were granted, or lists the denied ones.
 */
package com.lp.application.interfaces

interface PermissionCallBackListener {
    fun grant()
    fun denied(permissionList:ArrayList<String>)
}
