// Stand-in for the image picker library com.zhihu.matisse (MimeType): the library is not served.
// The picture types a choice may take; Matisse hands them to the system picker.
package com.zhihu.matisse

enum class MimeType(val mimeType: String) {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp");

    companion object {
        fun ofImage(): Set<MimeType> = values().toSet()
    }
}
