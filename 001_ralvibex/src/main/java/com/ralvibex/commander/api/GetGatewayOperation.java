/*
 * Returns the gateway that the arguments locate, with read privilege on the Gateway type required
 * by its permission annotation, and tags the result with the Details infoset view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Gateway;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
    description = "Find a gateway by name.",
    mode = CrudMode.READ
)
@Permission(
    privilege = Privilege.read,
    type = Gateway.class
)
@RestMapping("/gateways/{gatewayName}")
public class GetGatewayOperation extends AbstractGatewayOperation<GatewayArguments, Gateway> {

    public GetGatewayOperation() {
        super(GatewayArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GatewayArguments, Gateway> context) throws InterruptedException {
        super.perform(context);

        // The gateway comes from the shared entity locator after the base perform has run; the
        // Details view class travels with the result in the outcome.
        final Gateway gateway = m_entityLocator.loadRequired(context);
        context.setOutcome(new SuccessWithResult(gateway, InfosetViews.Details.class));
    }
}
