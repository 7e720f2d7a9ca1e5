/*
 * Holds one entry of CategoryBean's child list; it has no child field, so nesting stops here.
 */
package com.lp.application.bean

data class CategoryChildBean(
    var id: String,
    var pid: String,
    var value: String,
    var label: String,
    var path_id: String,
    var path_name: String
)
