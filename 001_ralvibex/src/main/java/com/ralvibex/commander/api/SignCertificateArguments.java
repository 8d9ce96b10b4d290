/*
 * Declares the single argument of a certificate signing call: the PEM certificate signing request
 * text. It is required, and a missing value is reported under the `InvalidParameterValue` code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.RequiredClob;

import org.jetbrains.annotations.NotNull;

public interface SignCertificateArguments
extends Arguments {

    @ApiArgument(
        description = "A PEM encoded certificate signing request"
    )
    @RequiredClob(
        code = "InvalidParameterValue"
    )
    @NotNull
    String getCertificateData();
}
