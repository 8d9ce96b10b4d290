/*
 * Deletes a formal parameter from whichever owner the request path names: a procedure, an
 * application process, a component process within an application, or a workflow state definition.
 * For all four paths, the permission is declared against the procedure type with modify privilege.
 * perform runs the superclass step and loads the parameter. It deletes the parameter through the
 * injected factory only when the load returns something, so a parameter that is not found still
 * yields success.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.FormalParameterFactory;
import com.ralvibex.domain.FormalParameter;
import com.ralvibex.domain.Procedure;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * DeleteFormalParameter
 */
@Api(
        description = "Delete a formal parameter.",
        mode = CrudMode.DELETE,
        wrap = true,
        minRequiredArgs = 2
)
@Permission(
        privilege = Privilege.modify,
        type = Procedure.class
)
@RestMappings(
        value = {
                @RestMapping(
                        value = "/projects/{projectName}/procedures/{procedureName}/formalParameters/{formalParameterName}",
                        method = HttpMethod.DELETE
                ),
                @RestMapping(
                        value = "/projects/{projectName}/applications/{applicationName}/processes/{processName}/formalParameters/{formalParameterName}",
                        method = HttpMethod.DELETE
                ),
                @RestMapping(
                        value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/formalParameters/{formalParameterName}",
                        method = HttpMethod.DELETE
                ),
                @RestMapping(
                        value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/formalParameters/{formalParameterName}",
                        method = HttpMethod.DELETE
                )
        }
)
public class DeleteFormalParameterOperation extends AbstractFormalParameterOperation<FormalParameterArguments, Void> {

    // The factory that does the actual removal, injected lazily.
    @Lazywired
    private FormalParameterFactory m_formalParameterFactory;

    // The DELETE mode is set in the constructor as well as declared in the @Api annotation.
    public DeleteFormalParameterOperation() {
        super( FormalParameterArguments.class );
        setMode( CrudMode.DELETE );
    }

    @Override
    public void perform( @org.jetbrains.annotations.NotNull final OperationContext<FormalParameterArguments, Void> context ) throws InterruptedException {
        // The superclass step runs before the lookup, the same order the other delete operations
        // here use.
        super.perform( context );

        // The null check lets a parameter that is not found pass: a second DELETE on the same path
        // gets null, deletes nothing and still reports success.
        final FormalParameter formalParameter = m_entityLocator.load( context );
        if (formalParameter != null) {
            m_formalParameterFactory.delete( formalParameter );
        }
        context.setOutcome(new SuccessWithoutResult());
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public String getLabel( @org.jetbrains.annotations.NotNull final OperationContext context ) {
        return super.getLabel( context );
    }

}
