/*
 * Fixes BaseCallback's type argument to a single EmailConfiguration value.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.EmailConfiguration;

public interface EmailConfigurationCallback extends BaseCallback<EmailConfiguration> {}
