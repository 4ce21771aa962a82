package sk.zalranix.appenlogger.utils

private const val TAG = "FileUtils"
