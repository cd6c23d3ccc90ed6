/*
 * A shared, unbounded queue that links the code writing log lines to LogService.
 */
package com.lorrera.recruit.service;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Log lines waiting for LogService to append them to the log file.
 */
public class LogQueue {
    /**
     * Unbounded, so offer never blocks a writer; a consumer calling take waits until a line
     * arrives.
     */
    public static final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
}
