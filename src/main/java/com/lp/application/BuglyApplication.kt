/*
 * Tinker application entry with all patch types enabled, loading MyApp as its delegate.
 */
package com.lp.application

import com.tencent.tinker.loader.app.TinkerApplication
import com.tencent.tinker.loader.shareutil.ShareConstants

class BuglyApplication : TinkerApplication(ShareConstants.TINKER_ENABLE_ALL, "com.lp.application.MyApp",
        "com.tencent.tinker.loader.TinkerLoader", false)
