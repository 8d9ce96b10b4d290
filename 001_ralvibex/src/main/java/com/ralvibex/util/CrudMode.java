/*
 * Five constants: create, read, update, delete, and NONE.
 */
package com.ralvibex.util;

public enum CrudMode {
    CREATE, READ, UPDATE, DELETE, NONE
}
