// Stand-in for the image picker library com.zhihu.matisse (internal.entity.CaptureStrategy): the library is not served.
// Where a taken photo would go: public storage or not, and the FileProvider authority.
package com.zhihu.matisse.internal.entity

data class CaptureStrategy(val isPublic: Boolean, val authority: String)
