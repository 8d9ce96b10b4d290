/*
 * Returns the injected server version information as the outcome, with no arguments. It needs no
 * license and is marked as a bootstrap operation, and its SUPPORTS propagation joins a surrounding
 * read-only transaction if one exists and otherwise runs without one.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.ServerVersion;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.BootstrapOperation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Return server version information.")
@NoLicenseRequired
@RestMapping(value = "/server/versions", resource = "server")
public class GetVersionsOperation extends ApiOperationSupport<Arguments, ServerVersion>
        implements BootstrapOperation {
    @Lazywired
    private ServerVersion m_serverVersion;

    /**
     * Constructor for get versions operation.
     */
    public GetVersionsOperation() {
        super(Arguments.class);
    }


    @Override
    @Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
    public void perform(@NotNull OperationContext<Arguments, ServerVersion> context) throws InterruptedException {
        super.perform(context);

        context.setOutcome(new SuccessWithResult(m_serverVersion));
    }
}
