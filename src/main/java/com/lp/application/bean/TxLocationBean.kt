/*
 * Holds lat and lng as mutable doubles, each defaulting to 0.0 when omitted.
 */
package com.lp.application.bean

data class TxLocationBean(
    var lat:Double=0.0,
    var lng:Double=0.0,
)
