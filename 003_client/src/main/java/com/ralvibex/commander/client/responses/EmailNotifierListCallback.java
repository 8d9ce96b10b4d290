/*
 * Narrows BaseCallback to a List of EmailNotifier entries.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.EmailNotifier;

import java.util.List;

public interface EmailNotifierListCallback extends BaseCallback<List<EmailNotifier>> {}
