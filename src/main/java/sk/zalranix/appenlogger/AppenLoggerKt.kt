@file:JvmName("AppenLoggerKt")

package sk.zalranix.appenlogger

internal const val TAG: String = "AppenLogger"
