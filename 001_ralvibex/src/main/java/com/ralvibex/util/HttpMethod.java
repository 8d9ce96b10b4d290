/*
 * Enumerates four HTTP request methods: GET, PUT, POST and DELETE.
 */
package com.ralvibex.util;

public enum HttpMethod {
    GET, PUT, POST, DELETE
}
