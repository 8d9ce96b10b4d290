/*
 * Returns the formal parameters of the entity named by the arguments, looking through to a
 * procedure in two cases: a procedure-type step yields its subprocedure, and a schedule yields the
 * procedure it names under the same parent. Both perform and getPrivilegeRequest go through
 * loadAndCacheContainer, which in those two cases switches the context's entity specifier to the
 * procedure's. The read privilege and the result therefore concern the procedure rather than the
 * step or schedule. A missing container or a missing parameter collection gives an empty list
 * instead of an error.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ProcedureFactory;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.FormalParameter;
import com.ralvibex.domain.FormalParameterContainer;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Schedule;
import com.ralvibex.domain.Step;
import com.ralvibex.domain.StepType;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.annotation.Transactional;

@Api(
    description = "Get all formal parameters from procedure, schedule, step, or state definition.",
    mode = CrudMode.READ
)
@RestMappings({
    @RestMapping(value = "/projects/{projectName}/procedures/{procedureName}/formalParameters", resource = "formalParameter"),
    @RestMapping(value = "/projects/{projectName}/applications/{applicationName}/processes/{processName}/formalParameters", resource = "formalParameter"),
    @RestMapping(value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/formalParameters", resource = "formalParameter"),
    @RestMapping(value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/formalParameters", resource = "formalParameter"),
})
public class GetFormalParametersOperation extends EntityCrudSupport
        implements PrivilegeRequestProvider<OperationContext<GetFormalParametersArguments, Collection<FormalParameter>>> {
    // Accepts procedure steps in addition to every entity type listed as a container of formal
    // parameters; steps are added separately and resolved to their subprocedure in
    // loadAndCacheContainer.
    public GetFormalParametersOperation() {
        super(
            GetFormalParametersArguments.class,
            Iterables.concat(Collections.singletonList(Type.procedureStep), Type.formalParameter.getContainers())
        );
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext context) throws InterruptedException {
        super.perform(context);

        final FormalParameterContainer container = loadAndCacheContainer(context);
        // A null container covers a step that does not call a procedure, and an unknown type when
        // assertions are off; both yield an empty list.
        if(container == null) {
            context.setOutcome(new SuccessWithResult(Collections.emptyList()));
            return;
        }

        Collection<FormalParameter> formals = container.getFormalParameters();
        // A container may hold a null collection; it is reported as empty rather than passed on as
        // null.
        if(formals == null) {
            context.setOutcome(new SuccessWithResult(Collections.emptyList()));
            return;
        }

        context.setOutcome(new SuccessWithResult(formals));
    }

    @Nullable
    EntitySpecifier loadSubprocedure(@NotNull Step step) throws InterruptedException {
        if (step.getType() == StepType.procedure) {
            final Project procedureProject = step.getProcedureProject();
            assert procedureProject != null;
            String projectName = StringUtil.isEmpty(step.getSubproject()) ? procedureProject.getName() : step.getSubproject();
            if (procedureProject.getName().equals(projectName)) {
                EntitySpecifier specifier = Type.procedure.specifier(Type.project.specifier(procedureProject.getName()), step.getSubprocedure());
                specifier.cacheEntity(procedureProject.getProcedure(step.getSubprocedure()));
                return specifier;
            } else {
                // The cross-project lookup runs inside the DAO's withoutFlushing wrapper, and the
                // specifier built in the lambda is its return value.
                return m_dao.withoutFlushing(() -> {
                    Procedure procedure = m_procedureFactory.findByName(projectName, step.getSubprocedure());
                    EntitySpecifier specifier = Type.procedure.specifier(Type.project.specifier(projectName), step.getSubprocedure());
                    specifier.cacheEntity(procedure);
                    return specifier;
                });
            }
        }
        return null;
    }

    @Nullable
    private FormalParameterContainer loadAndCacheContainer(@NotNull Context<?> context) throws InterruptedException {
        Entity entity = m_entityLocator.load(context);
        EntitySpecifier specifier = context.getEntitySpecifier();
        EntityType type = EntityTypeRegistry.typeOf(specifier);
        FormalParameterContainer container;

        if (type == Type.procedureStep) {
            assert entity != null;
            EntitySpecifier procedureSpecifier = loadSubprocedure((Step)entity);
            if (procedureSpecifier == null) {
                container = null;
            } else {
                context.setEntitySpecifier(procedureSpecifier);
                container = (FormalParameterContainer)procedureSpecifier.getEntity();
            }
        } else if (type == Type.schedule){
            assert specifier != null;
            // The schedule's procedure is looked up under the schedule's parent specifier; a
            // schedule naming procedure P resolves to P in that same parent.
            EntitySpecifier projectSpec = m_entityLocator.getParentSpecifier(context, specifier);
            assert projectSpec != null;
            assert entity != null;
            EntitySpecifier procedureSpecifier = Type.procedure.specifier(projectSpec, ((Schedule)entity).getProcedureName());
            container = (FormalParameterContainer)m_entityLocator.load(context, procedureSpecifier);
            context.setEntitySpecifier(procedureSpecifier);
        } else if (type == Type.procedure || type == Type.stateDefinition || type == Type.state
                || type == Type.process || type == Type.pipeline || type == Type.flowState || type == Type.component) {
            container = (FormalParameterContainer)entity;
        } else {
            // With assertions disabled an unexpected type falls through to a null container rather
            // than failing.
            assert false : "Unknown FormalParameterContainer " + type;
            container = null;
        }

        return container;
    }

    @NotNull
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<GetFormalParametersArguments, Collection<FormalParameter>> context)
            throws InterruptedException {
        // Checks read privilege on the resolved container, so a step or schedule is authorized
        // through its procedure; a null container is passed into the singleton request as is.
        return PrivilegeRequest.singleton(loadAndCacheContainer(context), Privilege.read);
    }

    // Both collaborators serve only the cross-project branch of loadSubprocedure.
    @Lazywired private Dao m_dao;
    @Lazywired private ProcedureFactory m_procedureFactory;
}
