/*
 * Result states a generic task can report, including payload kinds.
 */
package com.fenmevel.task;

/**
 * GenericTask results.
 * 
 */
public enum TaskResult {
    OK,
    FAILED,
    CANCELLED,
    String, 
    Object
}
