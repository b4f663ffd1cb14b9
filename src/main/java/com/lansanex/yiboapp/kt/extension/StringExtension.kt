package com.lansanex.yiboapp.kt.extension

/** A config switch's value is "on" or "off". */
fun String?.isOn(): Boolean = this == "on"

/** This string, or [default]'s value when it is null or empty. */
infix fun String?.ifNullOrEmpty(default: () -> String): String = if (isNullOrEmpty()) default() else this
