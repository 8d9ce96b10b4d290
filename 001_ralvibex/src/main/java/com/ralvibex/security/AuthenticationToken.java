package com.ralvibex.security;

/**
 * What a client proves who it is with, such as a {@link PasswordAuthenticationToken}.
 */
public interface AuthenticationToken {
}
