/*
 * Declares an empty class with no members, fields or behavior.
 */
package sk.zalranix.appenlogger

class ALoggerInterceptor {
}
