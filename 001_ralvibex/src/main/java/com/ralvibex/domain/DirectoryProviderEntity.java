package com.ralvibex.domain;

import com.ralvibex.security.DirectoryProvider;

/**
 * A directory provider the server is configured with, in its place in the order providers are
 * asked in.
 */
public interface DirectoryProviderEntity extends DirectoryProvider, ProtectedEntity {
}
