/*
 * Read-only, internally hidden operation that returns one flow runtime. It is reachable either by
 * project name plus runtime name or by runtime id. validateArguments requires one of these two
 * forms. perform then loads the runtime and reports it with the Details view. The Api annotation
 * gives no mode; the constructor sets READ.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Return details about the specified flow runtime.",
        hidden = Hidden.internal
)
@Permission(privilege = Privilege.read, type = FlowRuntime.class)
@RestMappings({
        // Two GET mappings: one by project and runtime name, one by runtime id alone, both filling
        // the same FlowRuntimeArguments.
        @RestMapping(value = "/projects/{projectName}/flowRuntimes/{flowRuntimeName}", method = HttpMethod.GET,
                resource = "flowRuntime"),
        @RestMapping(value = "/flowRuntimes/{flowRuntimeId}", method = HttpMethod.GET, resource = "flowRuntime"),
})
public class GetFlowRuntimeDetailsOperation extends EntityCrudSupport<FlowRuntimeArguments, FlowRuntime> {
    public GetFlowRuntimeDetailsOperation() {
        // Flow runtime is the only entity type given, so the locator resolves the runtime itself.
        super(FlowRuntimeArguments.class, new EntityType[]{Type.flowRuntime});
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<FlowRuntimeArguments, FlowRuntime> context)
            throws InterruptedException {
        super.perform(context);
        FlowRuntime flowRuntime = m_entityLocator.loadRequired(context);
        // The Details view class controls how the runtime is serialized.
        context.setOutcome(new SuccessWithResult(flowRuntime, InfosetViews.Details.class));
    }

    @Override
    public void validateArguments(@NotNull OperationContext<FlowRuntimeArguments, FlowRuntime> context)
            throws InterruptedException {
        // Base-class validation runs first.
        super.validateArguments(context);
        FlowRuntimeArguments args = context.getArguments();

        UUID flowRuntimeId = args.getFlowRuntimeId();
        // An id takes precedence: when present, the name fields are not checked at all.
        if (flowRuntimeId == null) {
            String projectName = args.getProjectName();
            String flowRuntimeName = args.getFlowRuntimeName();
            // Example: no id, projectName present but flowRuntimeName missing, so the second test
            // fails and the request is rejected.
            if (StringUtil.isEmpty(projectName) || StringUtil.isEmpty(flowRuntimeName)) {
                // Builds an error carrying the InvalidFlowRuntimeArguments code and message, then
                // throws it, so perform never runs.
                throw EcException.code(ErrorCodes.InvalidFlowRuntimeArguments).
                        message("Either a flow runtime id or a project name and flow runtime name must be supplied.").
                        build();
            }
        }
    }
}
