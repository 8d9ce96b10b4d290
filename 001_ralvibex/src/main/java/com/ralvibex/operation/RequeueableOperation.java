package com.ralvibex.operation;

/**
 * Marks the operations whose work may be queued again when it cannot go on yet.
 */
public interface RequeueableOperation {
}
