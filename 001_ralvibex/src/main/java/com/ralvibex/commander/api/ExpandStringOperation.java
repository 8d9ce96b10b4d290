/*
 * Read-only operation that expands property references in the value string against an optional
 * context entity and returns the expanded text. Locator validation failures are ignored, so
 * expansion still runs when no entity resolves. Property errors become an EcException with the
 * same code and message, located at the value argument.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.dao.StringExpander;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.StringValueResult;
import com.ralvibex.errors.EcException;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityParseResult;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.SuccessWithResult;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * With minRequiredArgs set to 0, a call may give no positional arguments; valueFile is declared as
 * an auxiliary argument.
 */
@Api(description = "Expand property references in a string in the given context.",
        locator = 1,
        minRequiredArgs = 0,
        wrap = true,
        auxArgs = "valueFile",
        xpath = "/responses/response/value")
@RestMapping(resource = "server",
        value = "/expandString")
public class ExpandStringOperation
        extends EntityCrudSupport<ExpandStringArguments, StringValueResult> {
    @Lazywired
    private StringExpander m_stringExpander;

    public ExpandStringOperation() {
        super(ExpandStringArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    public void onValidationFailure(@NotNull Set<EntityType> expectedTypes, @NotNull EntityParseResult result)
            throws InterruptedException {
        // Validation failures are ignored
    }

    @Override
    public void perform(
            @NotNull OperationContext<ExpandStringArguments, StringValueResult> context)
            throws InterruptedException {
        super.perform(context);
        // The context entity is looked up after base processing and may be absent; it is passed to
        // the expander either way.
        Entity contextObject = m_entityLocator.loadOptional(context);

        try {
            String unexpanded = context.getArguments().getValue();

            String expanded = m_stringExpander.expand(context, contextObject, unexpanded);
            context.setOutcome(new SuccessWithResult(new StringValueResult(expanded)));
        }
        catch (PropertyException e) {
            // Wrapping keeps the original exception as the cause and ties the error to the source
            // of the value argument.
            throw EcException.code(e.getErrorCode())
                    .location(context.getArgumentSource(ArgumentName.value))
                    .cause(e)
                    .message(e.getMessage())
                    .build();
        }
    }
}
