/*
 * Attaches a credential to, or detaches it from, an object that can hold credentials, with one
 * class serving both APIs. perform loads the target and the credential through the entity locator,
 * then calls attach or detach depending on the mode, and returns the target as the result. The
 * required privilege comes from PrivilegeRequestProvider as modify on the loaded target, and both
 * getPrivilegeRequest overloads end up in the typed one.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.domain.Credentiable;
import com.ralvibex.domain.PersistentCredential;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;

/**
 * attachCredential runs in CREATE mode and detachCredential in DELETE mode. The REST mappings list
 * each credentials path twice, PUT for attach and DELETE for detach, and resource names the kind
 * of target the path variables identify. For example,
 * /projects/{projectName}/components/{componentName}/credentials maps to component. Processes and
 * process steps are reachable both under an application's component and directly under the
 * application, so each has two paths per verb. Supporting a new kind of target takes both a PUT
 * and a DELETE entry.
 */
@Apis(value = {
        @Api(name = "attachCredential",
                description = "Attach a credential to an object.",
                mode = CrudMode.CREATE),
        @Api(name = "detachCredential",
                description = "Detach a credential from an object.",
                mode = CrudMode.DELETE)}
)
@RestMappings(value = {
        // Basic object: component
        @RestMapping(
                value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/credentials",
                api = "attachCredential",
                method = HttpMethod.PUT,
                resource = "component"
        ),
        // Basic object: process
        @RestMapping(
                value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/credentials",
                api = "attachCredential",
                method = HttpMethod.PUT,
                resource = "process"
        ),
        @RestMapping(
                value = "/projects/{projectName}/applications/{applicationName}/processes/{processName}/credentials",
                api = "attachCredential",
                method = HttpMethod.PUT,
                resource = "process"
        ),
        // Basic object: process step
        @RestMapping(
                value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/processSteps/{processStepName}/credentials",
                api = "attachCredential",
                method = HttpMethod.PUT,
                resource = "processStep"
        ),
        @RestMapping(
                value = "/projects/{projectName}/applications/{applicationName}/processes/{processName}/processSteps/{processStepName}/credentials",
                api = "attachCredential",
                method = HttpMethod.PUT,
                resource = "processStep"
        ),
        // Project-level objects: component, procedure, schedule
        @RestMapping(
                value = "/projects/{projectName}/components/{componentName}/credentials",
                api = "attachCredential",
                method = HttpMethod.PUT,
                resource = "component"
        ),
        @RestMapping(
                value = "/projects/{projectName}/procedures/{procedureName}/credentials",
                api = "attachCredential",
                method = HttpMethod.PUT,
                resource = "procedure"
        ),
        @RestMapping(
                value = "/projects/{projectName}/schedules/{scheduleName}/credentials",
                api = "attachCredential",
                method = HttpMethod.PUT,
                resource = "schedule"
        ),
        // Basic object: procedure step
        @RestMapping(
                value = "/projects/{projectName}/procedures/{procedureName}/steps/{stepName}/credentials",
                api = "attachCredential",
                method = HttpMethod.PUT,
                resource = "procedureStep"
        ),
        // Basic object: workflow state definition
        @RestMapping(
                value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/credentials",
                api = "attachCredential",
                method = HttpMethod.PUT,
                resource = "stateDefinition"
        ),
        // Basic object: pipeline task
        @RestMapping(
                value = "/projects/{projectName}/pipelines/{pipelineName}/stages/{stageName}/tasks/{taskName}/credentials",
                api = "attachCredential",
                method = HttpMethod.PUT,
                resource = "task"
        ),

        // DETACH OPERATIONS
        // Basic object: component
        @RestMapping(
                value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/credentials",
                api = "detachCredential",
                method = HttpMethod.DELETE,
                resource = "component"
        ),
        // Basic object: process
        @RestMapping(
                value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/credentials",
                api = "detachCredential",
                method = HttpMethod.DELETE,
                resource = "process"
        ),
        @RestMapping(
                value = "/projects/{projectName}/applications/{applicationName}/processes/{processName}/credentials",
                api = "detachCredential",
                method = HttpMethod.DELETE,
                resource = "process"
        ),
        // Basic object: process step
        @RestMapping(
                value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/processSteps/{processStepName}/credentials",
                api = "detachCredential",
                method = HttpMethod.DELETE,
                resource = "processStep"
        ),
        @RestMapping(
                value = "/projects/{projectName}/applications/{applicationName}/processes/{processName}/processSteps/{processStepName}/credentials",
                api = "detachCredential",
                method = HttpMethod.DELETE,
                resource = "processStep"
        ),
        // Project-level objects: component, procedure, schedule
        @RestMapping(
                value = "/projects/{projectName}/components/{componentName}/credentials",
                api = "detachCredential",
                method = HttpMethod.DELETE,
                resource = "component"
        ),
        @RestMapping(
                value = "/projects/{projectName}/procedures/{procedureName}/credentials",
                api = "detachCredential",
                method = HttpMethod.DELETE,
                resource = "procedure"
        ),
        @RestMapping(
                value = "/projects/{projectName}/schedules/{scheduleName}/credentials",
                api = "detachCredential",
                method = HttpMethod.DELETE,
                resource = "schedule"
        ),
        // Object: procedure step
        @RestMapping(
                value = "/projects/{projectName}/procedures/{procedureName}/steps/{stepName}/credentials",
                api = "detachCredential",
                method = HttpMethod.DELETE,
                resource = "procedureStep"
        ),
        // Basic object: workflow state definition
        @RestMapping(
                value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/credentials",
                api = "detachCredential",
                method = HttpMethod.DELETE,
                resource = "stateDefinition"
        ),
        // Basic object: pipeline task
        @RestMapping(
                value = "/projects/{projectName}/pipelines/{pipelineName}/stages/{stageName}/tasks/{taskName}/credentials",
                api = "detachCredential",
                method = HttpMethod.DELETE,
                resource = "task"
        )
})
public class AttachOrDetachCredentialOperation extends AbstractCredentialOperation implements PrivilegeRequestProvider {

    // The same arguments class serves both APIs. Target types are limited to those assignable to
    // Credentiable, the interface perform calls attach and detach on.
    public AttachOrDetachCredentialOperation() {
        super(AttachCredentialArguments.class, EntityTypeRegistry.assignableFrom(Credentiable.class));
    }

    // The context is a raw OperationContext, so the loaded entities are assigned without generic
    // checks. The base perform runs first, and if it throws, nothing is loaded or changed.
    @Override
    public void perform(@NotNull OperationContext context) throws InterruptedException {
        super.perform(context);
        // The call without a type yields the target object, and the call with Type.credential
        // yields the credential to attach or detach.
        Credentiable credentiable = m_entityLocator.loadRequired(context);
        PersistentCredential credential = m_entityLocator.loadRequired(context, Type.credential);
        // The mode is read once. Any mode other than CREATE takes the detach branch, and the
        // assert reports a mode other than DELETE only when assertions are enabled.
        CrudMode mode = getMode();
        if (mode == CrudMode.CREATE) {
            credentiable.attachCredential(credential);
        } else {
            assert mode == CrudMode.DELETE : "unexpected mode: "+mode;
            credentiable.detachCredential(credential);
        }
        // Both branches return the changed target, not the credential.
        context.setOutcome(new SuccessWithResult<>(credentiable));
    }

    // The modify privilege is requested on the target alone, loaded the same way perform loads it.
    @NotNull
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<AttachCredentialArguments, Credentiable> context)
            throws InterruptedException {
        return PrivilegeRequest.singleton(m_entityLocator.loadRequired(context), Privilege.modify);
    }

    // Adds nothing to the base label, so both APIs get the base class's label.
    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }

    // This overload takes a plain Context, casts it to OperationContext and passes it to the typed
    // overload. Without the cast, the call would resolve back to this method and recurse. A
    // context that is not an OperationContext fails with ClassCastException.
    @NotNull
    public PrivilegeRequest getPrivilegeRequest(@NotNull Context context) throws InterruptedException {
        return getPrivilegeRequest((OperationContext) context);
    }
}
