/*
 * Exposes a companion-object log call whose body does nothing with its content.
 */
package com.lp.application.utils

class LogUtils{

    companion object {

        fun log(content: String){
        }

    }

}
