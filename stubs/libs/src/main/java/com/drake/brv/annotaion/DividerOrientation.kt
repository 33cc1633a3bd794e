// A small stand-in for the BRV library (com.drake.brv), written for this app.
package com.drake.brv.annotaion

/** HORIZONTAL: gaps between rows; VERTICAL: gaps between columns. */
enum class DividerOrientation { VERTICAL, HORIZONTAL }
