/*
 * The two kinds of named lock an operation can ask for.
 */
package com.ralvibex.lock;

public enum LockType {
    read, write
}
