package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK's log levels (only the one the code uses).
 */
public enum LogLevel {
    ERROR
}
