package com.lp.application.bean

/**
 * 富文本实体bean.
 */
data class RichTextBean(
        var id: String,
        var title: String,
        var content: String
)
