package com.ralvibex.commander.api;

import com.ralvibex.domain.EmailConfigArguments;

/**
 * Arguments for the {@code CreateOrModifyEmailConfig} operation.
 */
@SuppressWarnings("unused")
public interface CreateOrModifyEmailConfigArguments
        extends DescriptionArguments, EmailConfigArguments, RenameArguments, RequiredEmailConfigArguments {
}
