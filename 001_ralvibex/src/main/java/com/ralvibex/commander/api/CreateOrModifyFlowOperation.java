/*
 * Creates or updates a flow in a project. perform calls the base step and looks up the flow. If
 * there is none, it finds the parent project through the parent of the context's entity specifier
 * and creates the flow there. updateFlowProperties then applies the changes in order: rename,
 * description, actual parameters, then credential. Unlike the tier operations, this class stores
 * the flow itself through the Dao while the flow is still transient. The flow is then returned as
 * the success result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.dao.ActualParameterFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Flow;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

@Apis(
        {
                @Api(
                        description = "Creates a new flow for a project.",
                        hidden = Hidden.internal,
                        mode = CrudMode.CREATE
                ),
                @Api(
                        description = "Modifies an existing flow.",
                        hidden = Hidden.internal,
                        mode = CrudMode.UPDATE
                )
        }
)
@Permissions(
        {
                @Permission(
                        modes = CrudMode.CREATE,
                        privilege = Privilege.modify,
                        type = Project.class),
                @Permission(
                        modes = CrudMode.UPDATE,
                        privilege = Privilege.modify,
                        type = Flow.class)
        }
)
@DslMapping(
        method = "flow",
        positionalArguments = "flowName")
@RestMappings(
        {
                @RestMapping(
                        method = HttpMethod.POST,
                        value = "/projects/{projectName}/flows"
                ),
                @RestMapping(
                        method = HttpMethod.PUT,
                        value = "/projects/{projectName}/flows/{flowName}"
                )
        }
)
public class CreateOrModifyFlowOperation extends AbstractFlowOperation<CreateOrModifyFlowArguments, Flow> {

    // Handles the actual-parameter sheet for updateActualParameters.
    @Lazywired
    private ActualParameterFactory m_actualParameterFactory;

    // Used only to store a flow that is still transient.
    @Lazywired
    private Dao m_dao;

    @Override
    public void perform(@NotNull final OperationContext<CreateOrModifyFlowArguments, Flow> context)
            throws InterruptedException {
        super.perform(context);

        CreateOrModifyFlowArguments args = context.getArguments();

        Flow flow = m_entityLocator.load(context);

        if (flow == null) {
            // On the create path the entity specifier must be present, because the project is
            // found as its parent.
            EntitySpecifier specifier = context.getEntitySpecifier();
            assert (specifier != null);

            // The project comes from the specifier's parent rather than from a typed lookup such
            // as Type.project.
            Project project = m_entityLocator.loadRequired(context, m_entityLocator.getParentSpecifier(context, specifier));
            flow = m_flowFactory.create(project, args.getFlowName());
        }

        // Properties are applied before the store, so a new flow is stored with its name,
        // description, parameters and credential already set.
        updateFlowProperties(context, args, flow);
        // store is called only while the flow reports itself transient; a flow that is already
        // persistent is not stored again here.
        if (flow.isTransient()) {
            m_dao.store(flow);
        }

        context.setOutcome(new SuccessWithResult(flow));
    }

    private void updateActualParameters(OperationContext<CreateOrModifyFlowArguments, Flow> context, Flow
            flow) throws InterruptedException {

        // A null argument becomes an empty map, so the factory is always called, even when no
        // parameters are given.
        Map<String, String> actualParametersMap = CollectionUtil.nullToEmpty(context.getArguments().getActualParameters());
        // The factory gets the unboxed clear flag and the map, and returns the sheet that is then
        // set on the flow.
        PropertySheet actualParameters = m_actualParameterFactory.handleActualParameters(flow,
                ConvertUtil.unbox(context.getArguments().getClearActualParameters()), actualParametersMap);

        // Replaces the flow's actual-parameter sheet with whatever the factory returned.
        flow.setActualParameters(actualParameters);
    }

    private void updateFlowProperties(@NotNull OperationContext<CreateOrModifyFlowArguments, Flow> context,
                                      CreateOrModifyFlowArguments args, Flow flow) throws InterruptedException {

        String newName = args.getNewName();
        if (!StringUtil.isEmpty(newName)) {
            // Reached only when isEmpty is false, which here means the name is not null.
            assert newName != null;
            m_flowFactory.rename(context, flow, newName);
        }

        String description = args.getDescription();
        // Only null is skipped, so an empty string clears the description.
        if (null != description) {
            flow.setDescription(description);
        }

        // Handle actual parameters
        updateActualParameters(context, flow);

        String credentialName = args.getCredentialName();
        // An empty name is still passed on, since the validation allows min = 0; only null skips
        // the credential step.
        if (credentialName != null) {
            handleImpersonationCredential(context, credentialName, flow);
        }

    }

    // Hands the arguments interface to the base class.
    public CreateOrModifyFlowOperation() {
        super(CreateOrModifyFlowArguments.class);
    }

}
