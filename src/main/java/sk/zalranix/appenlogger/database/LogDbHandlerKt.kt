/*
 * Defines a tag constant that is visible only within this file.
 */
@file:JvmName("LogDbHandlerKt")

package sk.zalranix.appenlogger.database

private const val TAG: String = "LogDbHandler"
