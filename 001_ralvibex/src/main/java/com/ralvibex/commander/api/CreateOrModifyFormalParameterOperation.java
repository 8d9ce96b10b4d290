/*
 * Creates or modifies a formal parameter on one of several container kinds: procedures, processes,
 * components, state definitions and flow states. perform loads the parameter and its required
 * container, rejects components that belong to an application, and creates the parameter when none
 * exists. It then renames it, applies the optional properties and stores it if it is still
 * transient. Property updates follow a null-means-keep rule, with two exceptions. A type change
 * away from "credential" on update detaches the parameter from all steps, and a new order index is
 * checked against a mode-dependent upper bound before the factory applies it.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.FormalParameterFactory;
import com.ralvibex.commander.dao.ProcedureFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.FlowState;
import com.ralvibex.domain.FormalParameter;
import com.ralvibex.domain.FormalParameterContainer;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.Process;
import com.ralvibex.domain.StateDefinition;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

@Apis({
        @Api(
                description = "Create a new formal parameter.",
                mode = CrudMode.CREATE,
                wrap = true,
                minRequiredArgs = 2
        ),
        @Api(
                description = "Modify an existing formal parameter.",
                mode = CrudMode.UPDATE,
                wrap = true,
                minRequiredArgs = 2
        )
})
@DslMapping(
        method = "formalParameter",
        positionalArguments = {"formalParameterName", "defaultValue"}
)
@Permissions({
                     // Any of these five container kinds can hold the parameter, and modify rights
                     // on the container are required for both create and update.
                     @Permission(
                             privilege = Privilege.modify,
                             type = FlowState.class,
                             modes = {CrudMode.CREATE, CrudMode.UPDATE}
                     ),
                     @Permission(
                             privilege = Privilege.modify,
                             type = Procedure.class,
                             modes = {CrudMode.CREATE, CrudMode.UPDATE}
                     ),
                     @Permission(
                             privilege = Privilege.modify,
                             type = Process.class,
                             modes = {CrudMode.CREATE, CrudMode.UPDATE}
                     ),
                     @Permission(
                             privilege = Privilege.modify,
                             type = Component.class,
                             modes = {CrudMode.CREATE, CrudMode.UPDATE}
                     ),
                     @Permission(
                             privilege = Privilege.modify,
                             type = StateDefinition.class,
                             modes = {CrudMode.CREATE, CrudMode.UPDATE}
                     )
             })
@RestMappings({@RestMapping(value = "/projects/{projectName}/procedures/{procedureName}/formalParameters",
                            method = HttpMethod.POST),
               @RestMapping(value = "/projects/{projectName}/applications/{applicationName}/processes/{processName}/formalParameters",
                            method = HttpMethod.POST),
               @RestMapping(value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/formalParameters",
                            method = HttpMethod.POST),
               @RestMapping(value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/formalParameters",
                            method = HttpMethod.POST),
               @RestMapping(value = "/projects/{projectName}/procedures/{procedureName}/formalParameters/{formalParameterName}",
                            method = HttpMethod.PUT),
               @RestMapping(value = "/projects/{projectName}/applications/{applicationName}/processes/{processName}/formalParameters/{formalParameterName}",
                            method = HttpMethod.PUT),
               @RestMapping(value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/formalParameters/{formalParameterName}",
                            method = HttpMethod.PUT),
               @RestMapping(value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/formalParameters/{formalParameterName}",
                            method = HttpMethod.PUT),
               @RestMapping(value = "/projects/{projectName}/flows/{flowName}/flowStates/{flowStateName}/formalParameters/{formalParameterName}",
                            method = HttpMethod.PUT)})
public class CreateOrModifyFormalParameterOperation
    extends AbstractProjectOperation<CreateOrModifyFormalParameterArguments, FormalParameter> {

    @Lazywired
    private Dao m_dao;
    @Lazywired
    private FormalParameterFactory m_formalParameterFactory;
    @Lazywired
    private ProcedureFactory m_procedureFactory;

    public CreateOrModifyFormalParameterOperation() {
        // The container set built by getApplicableContainers is passed in here, so it is fixed for
        // every instance at construction time.
        super(CreateOrModifyFormalParameterArguments.class, getApplicableContainers());
    }

    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyFormalParameterArguments, FormalParameter> context)
        throws InterruptedException
    {
        super.perform(context);
        CreateOrModifyFormalParameterArguments args = context.getArguments();

        FormalParameter formal = m_entityLocator.load(context);
        // The container is loaded on both create and update, so the application-component check
        // below also blocks modifying such a parameter.
        FormalParameterContainer container = m_entityLocator.loadRequiredContainer(context);
        if (container instanceof Component) {
            // Only components attached to an application are refused; a component whose
            // getApplication returns null passes.
            if (((Component) container).getApplication() != null) {
                throw EcException
                    .code(ErrorCodes.InvalidArgument)
                    .location(context.getArgumentSource(ArgumentName.componentName))
                    .message("Formal parameter can not be created on application component")
                    .build();
            }
        }
        if (formal == null) {
            formal = m_formalParameterFactory.create(container, args.getFormalParameterName());
        }

        String newName = args.getNewName();
        // Unlike the flow-state rename, newName is not trimmed here, so " a " is passed to the
        // factory as is.
        if (!StringUtil.isEmpty(newName)) {
            m_formalParameterFactory.rename(context, formal, newName);
        }

        // Properties are applied before the transient check, so a newly created parameter is
        // stored with all supplied values already set.
        updateProperties(context, formal);

        if (formal.isTransient()) {
            m_dao.store(formal);
        }

        context.setOutcome(new SuccessWithResult<>(formal));
    }

    private void updateProperties(
        @NotNull OperationContext<CreateOrModifyFormalParameterArguments, ?> context,
        @NotNull FormalParameter formal)
        throws InterruptedException
    {
        CreateOrModifyFormalParameterArguments args = context.getArguments();

        String defaultValue = args.getDefaultValue();
        Boolean required = args.isRequired();
        Boolean expansionDeferred = args.isExpansionDeferred();
        String description = args.getDescription();
        String type = args.getType();
        Integer orderIndex = args.getOrderIndex();
        String label = args.getLabel();
        if (defaultValue != null) {
            formal.setDefaultValue(defaultValue);
        }
        if (required != null) {
            formal.setRequired(required);
        }

        if (description != null) {
            formal.setDescription(description);
        }

        if (expansionDeferred != null) {
            formal.setExpansionDeferred(expansionDeferred);
        }
        if (type != null) {
            // The old type is captured before setType because getType returns the new value
            // afterwards.
            String oldType = formal.getType();
            formal.setType(type);

            // Example: on update, "credential" to "string" detaches the parameter from all steps,
            // while "credential" to "credential", or any change on create, does nothing extra.
            if (getMode() == CrudMode.UPDATE && "credential".equals(oldType) && !"credential".equals(type)) {
                m_procedureFactory.detachParameterFromAllSteps(formal);
            }
        }
        if (label != null) {
            formal.setLabel(label);
        }
        if (orderIndex != null) {
            // The container is loaded again here, since updateProperties receives only the context
            // and the parameter.
            FormalParameterContainer container = m_entityLocator.loadRequiredContainer(context);
            int maxAllowedOrderIndex = getMaxAllowedOrderIndex(container);
            // Example: with an existing maximum of 3, orderIndex 5 throws InvalidOrderIndex and
            // reports 4 on create or 3 on update as the limit.
            if (orderIndex > maxAllowedOrderIndex) {
                throw EcException.code(ErrorCodes.InvalidOrderIndex)
                    .location(context.getArgumentSource(ArgumentName.orderIndex))
                    .message("orderIndex can't be larger than %d", maxAllowedOrderIndex)
                    .build();
            }
            m_formalParameterFactory.setOrderIndex(container, formal, orderIndex);
        }
    }

    // Derives the largest orderIndex allowed. When getMaxOrderIndex returns null, the limit is 1
    // in both modes. With a maximum of 3, create allows 4, one slot past the end, while update
    // allows 3, since the parameter only moves among existing slots.
    private int getMaxAllowedOrderIndex(FormalParameterContainer formalParameterContainer) {
        Integer maxOrderIndex = m_formalParameterFactory.getMaxOrderIndex(formalParameterContainer);
        CrudMode mode = getMode();
        Integer maxAllowedOrderIndex = maxOrderIndex == null ? 1 : maxOrderIndex;
        if (mode != CrudMode.UPDATE && maxOrderIndex != null) {
            return maxAllowedOrderIndex + 1;
        } else {
            return maxAllowedOrderIndex;
        }
    }

    // Copies the container set of the formalParameter type into a new HashSet, so the set returned
    // by getContainers is left unchanged. It then drops schedule, so parameters cannot be created
    // on schedules through this operation, and adds formalParameter itself.
    private static Set<EntityType> getApplicableContainers() {
        Set<EntityType> containers = new HashSet<>(Type.formalParameter.getContainers());
        containers.remove(Type.schedule);
        containers.add(Type.formalParameter);
        return containers;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull String getLabel(
        @NotNull OperationContext context)
    {
        return super.getLabel(context);
    }
}
