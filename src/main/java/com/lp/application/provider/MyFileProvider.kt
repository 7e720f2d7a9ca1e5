/*
 * Empty subclass of androidx FileProvider, so it adds no behavior of its own.
 */
package com.lp.application.provider

import androidx.core.content.FileProvider

class MyFileProvider:FileProvider() {
}
