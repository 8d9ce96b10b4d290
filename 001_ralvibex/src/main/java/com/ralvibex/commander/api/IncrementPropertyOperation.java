/*
 * Increments an integer property and returns the updated property. Without a given context object,
 * the owner comes from the entity locator's parent specifier, or, if there is none, from a path
 * lookup of the specifier's value. The property factory then applies the increment, with a default
 * step of 1. The property becomes the outcome and its value is also stored as the value property.
 * A PropertyException is turned into an EcException located at the property name argument.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.dao.PropertyFactory;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCode;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.property.PathParseResult;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@Api(description = "Atomically increments an integer property by the specified " +
        "amount and returns the new value.",
     locator = 1,
     minRequiredArgs = 1, // because property name
     xpath = "/responses/response/property/value")
@RestMapping(value = "/properties/{propertyName}", method = HttpMethod.POST, parameters = "request=incrementProperty",
        resource = "property"
)
public class IncrementPropertyOperation extends AbstractPropertyOperation<IncrementPropertyArguments, StringProperty>
{
    @Lazywired
    private PropertyFactory m_propertyFactory;

    public IncrementPropertyOperation()
    {
        super(IncrementPropertyArguments.class);
        // The operation runs in update mode, since it changes an existing property value.
        setMode(CrudMode.UPDATE);
    }

    @Override
    public void perform(@NotNull OperationContext<IncrementPropertyArguments, StringProperty> context)
            throws InterruptedException
    {
        super.perform(context);
        IncrementPropertyArguments args = context.getArguments();
        Entity contextObject = args.getContextObject();
        // An unset extended-search flag counts as true, and the same flag is used for both the
        // owner lookup and the increment.
        boolean extendedSearch = ConvertUtil.unbox(args.isExtendedContextSearch(), true);

        try {

            if (contextObject == null) {
                EntitySpecifier specifier = context.getEntitySpecifier();
                EntitySpecifier containerSpec = m_entityLocator.getParentSpecifier(context, specifier);

                // With no parent specifier, the specifier's value is read as a property path, and
                // the parent found for that path is used as the owner entity.
                if (containerSpec == null) {
                    PathParseResult pathResult = m_propertyAccessor.createLookup()
                                                                   .setPath((String) specifier.getValue())
                                                                   .setExtendedSearch(extendedSearch)
                                                                   .lookup(context);
                    contextObject = (Entity) pathResult.getParent();
                } else {
                    contextObject = m_entityLocator.loadRequired(context, containerSpec);
                }
            }

            // A missing amount means 1, so calling with only a property name adds one.
            int incrementBy = ConvertUtil.unbox(args.getIncrementBy(), 1);
            String propertyName = args.getPropertyName();
            StringProperty prop = m_propertyFactory.increment(context, contextObject, propertyName, incrementBy,
                extendedSearch);

            context.setOutcome(new SuccessWithResult<>(prop));
            // The new value is also stored as a property of the context, apart from the returned
            // property.
            context.setProperty(ArgumentName.value, prop.getValue());

        } catch (PropertyException e) {
            ErrorCode errorCode = e.getErrorCode();
            // An invalid context is reported as an invalid property sheet specification, with the
            // exception's own message and no cause attached.
            if (errorCode == ErrorCodes.InvalidPropertyContext) {
                throw EcException.code(ErrorCodes.InvalidPropertySheetSpecification)
                                 .location(context.getArgumentSource(ArgumentName.propertyName))
                                 .message(e.getMessage())
                                 .build();
            } else {
                // All other error codes are kept as they are, and the original exception is
                // attached as the cause.
                throw EcException.code(errorCode)
                                 .location(context.getArgumentSource(ArgumentName.propertyName))
                                 .cause(e)
                                 .message("Couldn't update property: %s", e.getMessage())
                                 .build();
            }
        }
    }

    /**
     * This override and the two below only delegate to the superclass.
     */
    @NotNull
    @NonNls
    @Override
    public String getLabel(@NotNull OperationContext context)
    {
        return super.getLabel(context);
    }

    @Override
    public void validateArguments(@NotNull OperationContext context)
            throws InterruptedException
    {
        super.validateArguments(context);
    }

    @Override
    public void post(@NotNull OperationContext context)
            throws InterruptedException
    {
        super.post(context);
    }
}
