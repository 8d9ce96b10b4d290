/*
 * Read-only operation that runs a JavaScript snippet from the value argument against an optional
 * context entity and returns the script's result as a string. Entity validation failures are
 * swallowed, so a locator that does not resolve does not stop the evaluation. Property errors
 * raised during evaluation become an EcException that carries the same error code and message and
 * is located at the value argument.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.StringValueResult;
import com.ralvibex.errors.EcException;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityParseResult;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.property.PathParseResult;
import com.ralvibex.property.PathParseResultSupplier;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.SuccessWithResult;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

@Api(description = "Evaluate a script in the given context.",
        locator = 1,
        xpath = "/responses/response/value")
@RestMapping(resource = "server",
        value = "/javascript")
public class EvalScriptOperation
        extends EntityCrudSupport<ExpandStringArguments, StringValueResult> {
    @Lazywired
    private PathParseResultSupplier m_pathParseResultSupplier;

    public EvalScriptOperation() {
        super(ExpandStringArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    public void onValidationFailure(@NotNull Set<EntityType> expectedTypes,
                                    @NotNull EntityParseResult result)
            throws InterruptedException {
        // Validation failures are ignored
    }

    @Override
    public void perform(
            @NotNull OperationContext<ExpandStringArguments, StringValueResult> context)
            throws InterruptedException {
        super.perform(context);
        // The context entity is resolved after base processing. Because validation failures are
        // ignored, it may be absent, and the script is still evaluated.
        Entity contextObject = m_entityLocator.loadOptional(context);

        try {
            String script = context.getArguments().getValue();

            PathParseResult result = m_pathParseResultSupplier.create();
            result.evalJavaScript(context, script, contextObject);

            context.setOutcome(new SuccessWithResult(new StringValueResult(result.getResultString())));
        }
        catch (PropertyException e) {
            // Reusing the exception's own code and pointing at the value argument shows the caller
            // which input failed, and the original exception is kept as the cause.
            throw EcException.code(e.getErrorCode())
                    .location(context.getArgumentSource(ArgumentName.value))
                    .cause(e)
                    .message(e.getMessage())
                    .build();
        }
    }
}
