package com.ralvibex.domain;

/**
 * A notifier that sends e-mail when something happens to the object it belongs to.
 */
public interface EmailNotifier extends ProtectedEntity {
}
