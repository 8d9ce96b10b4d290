/*
 * Answers a POST with request=getOptions for a procedure's formal parameter, under a project or a
 * plugin, by running the options script stored on the parameter's container. Execute privilege on
 * Procedure is required. perform loads the container, builds the property path from a fixed prefix
 * and the parameter name, asks the superclass for the script registered there, and invokes it with
 * FormalParameterOptionsResult as the expected result type. getScriptParameters adds the parameter
 * name to the common script parameters through the inner ParameterScriptParameters class.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.FormalParameterContainer;
import com.ralvibex.domain.FormalParameterOptionsResult;
import com.ralvibex.domain.Procedure;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Get possible option values for a procedure's formal parameter using the options script registered for it." +
        " The result may be used to dynamically populate a drop-down, or any multi-select UI component.",
        hidden = Hidden.internal)
@Permission(privilege = Privilege.execute, type = Procedure.class)
@RestMappings({
        @RestMapping(value = "/projects/{projectName}/procedures/{procedureName}/formalParameters/{formalParameterName}",
                method = HttpMethod.POST, resource = "formalParameter", parameters = {"request=getOptions"}),
        @RestMapping(value = "/plugins/{pluginName}/procedures/{procedureName}/formalParameters/{formalParameterName}",
                method = HttpMethod.POST, resource = "formalParameter", parameters = {"request=getOptions"}),
})
public class GetFormalParameterOptionsOperation
        extends AbstractParameterScriptOperation<GetFormalParameterOptionsArguments, FormalParameterOptionsResult> {
    // Base property path for options scripts. Each parameter's script sits one level below it,
    // under the parameter's name.
    private static final String PROPERTY_PREFIX_PARAMETER_OPTIONS_SCRIPT = "ec_form/parameterOptions";

    public GetFormalParameterOptionsOperation() {
        super(GetFormalParameterOptionsArguments.class);
        setMode(CrudMode.READ);
    }

    /**
     * Looks up the options script registered in the property
     * <code>ec_form/parameterOptions/{formalParameterName}</code>
     * of the formal parameter container, invokes it and returns its result.
     */
    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<GetFormalParameterOptionsArguments, FormalParameterOptionsResult> context)
            throws InterruptedException {
        super.perform(context);
        final FormalParameterContainer container = loadFormalParameterContainer(context);
        GetFormalParameterOptionsArguments args = context.getArguments();

        // For example, a parameter named region gives the path ec_form/parameterOptions/region.
        final String paramScriptProperty = PROPERTY_PREFIX_PARAMETER_OPTIONS_SCRIPT
                + "/" + args.getFormalParameterName();
        // The parameter's type and name go along with the path, so the lookup is tied to this
        // formalParameter.
        final String script = getRegisteredScript(context, container, paramScriptProperty,
                Type.formalParameter, args.getFormalParameterName());

        FormalParameterOptionsResult result = invokeScript(context, script, FormalParameterOptionsResult.class, container);
        context.setOutcome(new SuccessWithResult<FormalParameterOptionsResult>(result));
    }

    @Override
    protected /*inner*/ ScriptParameters getScriptParameters(OperationContext<GetFormalParameterOptionsArguments, FormalParameterOptionsResult> context,
                                                             @NotNull FormalParameterContainer container)
            throws InterruptedException {
        // populateScriptParameters fills the shared fields from the context and container first,
        // and only then is the parameter name added on top.
        final ParameterScriptParameters scriptParameters = new ParameterScriptParameters();
        populateScriptParameters(context, scriptParameters, container);

        scriptParameters.setFormalParameterName(context.getArguments().getFormalParameterName());
        return scriptParameters;
    }

    // A non-static inner class, so each instance belongs to the operation that created it. Its
    // formalParameterName is null until the setter runs.
    @InfosetType(unwrap = true)
    protected /*inner*/ class ParameterScriptParameters extends ScriptParameters {
        private String formalParameterName;

        protected ParameterScriptParameters() { }

        @Infoset
        @NotNull
        public String getFormalParameterName() {
            final String formalParameterName = this.formalParameterName;
            // Reading the name before setFormalParameterName has been called throws
            // IllegalStateException instead of returning null.
            if (formalParameterName == null) {
                throw new IllegalStateException("@NotNull method com/ralvibex/commander/api/GetFormalParameterOptionsOperation$ParameterScriptParameters.getFormalParameterName must not return null");
            }
            return formalParameterName;
        }

        public void setFormalParameterName(@NotNull String formalParameterName) {
            // A null name is rejected with IllegalArgumentException, so once set, the field never
            // holds null again.
            if (formalParameterName == null) {
                throw new IllegalArgumentException("Argument for @NotNull parameter 'formalParameterName' of com/ralvibex/commander/api/GetFormalParameterOptionsOperation$ParameterScriptParameters.setFormalParameterName must not be null");
            }
            this.formalParameterName = formalParameterName;
        }
    }
}
