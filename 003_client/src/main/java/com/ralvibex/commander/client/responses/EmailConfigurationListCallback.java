/*
 * Specializes BaseCallback for a List of EmailConfiguration values rather than one.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.EmailConfiguration;

import java.util.List;

public interface EmailConfigurationListCallback extends BaseCallback<List<EmailConfiguration>> {}
