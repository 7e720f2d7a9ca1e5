// Stand-in for the image picker library com.zhihu.matisse (engine.impl.GlideEngine): the library is not served.
// The picker's image engine the app hands to imageEngine(); the system picker draws its own thumbnails, so it only
// marks the choice of Glide.
package com.zhihu.matisse.engine.impl

class GlideEngine
