/*
 * Returns the injected ServerInfo object as the result, as is, with no license check.
 * Propagation.SUPPORTS joins a caller's transaction if there is one and otherwise runs without a
 * transaction.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.ServerInfo;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Return information about server ports and message delivery",
        wrap = true
)
@NoLicenseRequired
@RestMapping(resource = "server", value = "/server/info")
public class GetServerInfoOperation
        extends ApiOperationSupport<Arguments, ServerInfo> {

    /**
     * Supplied by injection; the same instance is handed back on every call.
     */
    @Lazywired
    private ServerInfo m_serverInfo;

    public GetServerInfoOperation() {
        super(Arguments.class);
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
    public void perform(@NotNull OperationContext<Arguments, ServerInfo> context)
            throws InterruptedException {
        super.perform(context);
        context.setOutcome(new SuccessWithResult<>(m_serverInfo));
    }
}
