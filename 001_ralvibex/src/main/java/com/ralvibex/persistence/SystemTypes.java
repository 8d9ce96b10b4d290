package com.ralvibex.persistence;

/**
 * System objects of the server's core.
 */
public enum SystemTypes {
    admin, directory, licensing
}
