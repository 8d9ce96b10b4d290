/*
 * Arguments for deleting a user: the user arguments plus an optional force flag, which lets the
 * admin user be deleted, and an optional provider name that narrows the user lookup.
 */
package com.ralvibex.commander.api;

import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

/**
 * @noinspection AbstractClassNeverImplemented
 */
public interface DeleteUserArguments extends UserArguments {

    /*------------------------------------------------------------
     * INSTANCE PROPERTIES
     *------------------------------------------------------------*/

    @Nullable
    @OptionalBoolean
    Boolean getForce();

    /**
     * May be null; it is passed unchanged to the directory lookup.
     */
    @Nullable
    @OptionalName
    String getProviderName();
}
