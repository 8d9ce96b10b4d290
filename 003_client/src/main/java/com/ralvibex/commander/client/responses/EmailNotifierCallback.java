/*
 * Narrows BaseCallback so its type argument is one EmailNotifier.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.EmailNotifier;

public interface EmailNotifierCallback extends BaseCallback<EmailNotifier> {}
