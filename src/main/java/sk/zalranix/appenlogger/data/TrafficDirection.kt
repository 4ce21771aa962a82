/*
 * Direction of a traffic record, stored in the database by enum name.
 */
package sk.zalranix.appenlogger.data

enum class TrafficDirection {
    UPWARD,
    DOWNWARD
}
