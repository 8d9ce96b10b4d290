/*
 * Handles a DELETE of one property named by a path. An optional parent entity becomes the lookup
 * context, the path is resolved with modify privilege, and the resolved property is removed from
 * its own parent sheet. The lookup result decides the outcome: a complete path ending in a
 * Property is deleted, one ending in a String is refused as built-in, any other object is refused
 * as not a property, and an incomplete path deletes nothing yet still ends in success. Lookup
 * failures arrive as PropertyException and are re-thrown as EcException pointing at the
 * propertyName argument.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertySheet;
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
import com.ralvibex.util.Privilege;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Deletes a property from a property sheet
 * @ec.restPath /properties/{propertyName}
 */
@Api(
    description = "Delete a property from a property sheet.",
    mode = CrudMode.DELETE,
    locator = 1
)
@RestMapping(value = "/properties/{propertyName}", method = HttpMethod.DELETE)
public class DeletePropertyOperation extends AbstractPropertyOperation<PropertyArguments, Void> {

    /**
     * Registers PropertyArguments as the argument type and marks the operation as a delete.
     */
    public DeletePropertyOperation() {
        super(PropertyArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<PropertyArguments, Void> context) throws InterruptedException {
        // Base-class processing runs before the parent entity or the path is resolved.
        super.perform(context);

        // A null parent specifier means the lookup runs with a null context; loadRequired is
        // called only when a specifier exists.
        EntitySpecifier contextSpecifier = m_entityLocator.getParentSpecifier(context);
        @SuppressWarnings("unchecked") Entity contextObject =
            contextSpecifier == null ? null : (Entity) m_entityLocator.loadRequired(context, contextSpecifier);

        PropertyArguments args = context.getArguments();
        // The extended-context-search flag falls back to true, so extended search is on unless the
        // caller turns it off.
        boolean extendedSearch = ConvertUtil.unbox(args.isExtendedContextSearch(), true);

        try {
            // Resolves the path in the chosen context and search mode, asking for modify
            // privilege; a failure here raises PropertyException, which the catch below
            // translates.
            PathParseResult pathResult = m_propertyAccessor.createLookup()
                .setPrivileges(Privilege.modify)
                .setContext(contextObject)
                .setPath(args.getPropertyName())
                .setExtendedSearch(extendedSearch)
                .lookup(context);

            // An incomplete result skips the delete entirely, and control falls through to the
            // success outcome at the end.
            if (pathResult.isComplete()) {
                if (!(pathResult.getObject() instanceof Property)) {
                    // A String at the end of the path gets AccessDenied as a built-in value, and
                    // any other non-Property object gets InvalidPropertyName; both messages quote
                    // the path exactly as the caller sent it.
                    if (pathResult.getObject() instanceof String) {
                        throw EcException.code(ErrorCodes.AccessDenied).location(
                            context.getArgumentSource(
                                ArgumentName.propertyName)).message("'%s' is a built-in property and cannot be " + "deleted", args.getPropertyName()).build();
                    }
                    else {
                        throw EcException.code(ErrorCodes.InvalidPropertyName).location(
                            context.getArgumentSource(
                                ArgumentName.propertyName)).message("'%s' is not a property and cannot be " + "deleted", args.getPropertyName()).build();
                    }
                }

                // Check if we are about to modify the server settings
                Object parentObject = pathResult.getParent();
                // The cast cannot fail, because every non-Property result has already thrown
                // above.
                Property<?> property = (Property<?>) pathResult.getObject();
                assert property != null;
                // The server-owner check applies only to a property that has an id and whose
                // parent in the path is a PropertySheet; when the owner type matches the server
                // type, loadSettings runs before deleteProperty.
                if (property.hasId() && parentObject instanceof PropertySheet) {
                    EntityReference owner = property.getParentSheet().getPropertySheetOwner();
                    if (owner != null) {
                        if (Type.server.getName().equals(owner.getType())) {
                            // We are deleting a server property -> reload server settings
                            loadSettings();
                        }
                    }
                }

                // Removal goes through the property's own parent sheet, not through parentObject.
                property.getParentSheet().deleteProperty(property);

            }
        }
        catch (PropertyException e) {
            ErrorCode errorCode = e.getErrorCode();
            // InvalidPropertyContext becomes InvalidPropertySheetSpecification and keeps the
            // original message; any other code is passed through unchanged, with the exception as
            // cause and a message quoting the path.
            if (errorCode == ErrorCodes.InvalidPropertyContext) {
                throw EcException.code(ErrorCodes.InvalidPropertySheetSpecification).location(
                    context.getArgumentSource(
                        ArgumentName.propertyName)).message(e.getMessage()).build();
            }
            else {
                throw EcException.code(errorCode).location(
                    context.getArgumentSource(
                        ArgumentName.propertyName)).cause(e).message("Invalid property path: %s", args.getPropertyName()).build();
            }
        }

        context.setOutcome(new SuccessWithoutResult());
    }

    /**
     * Delegates unchanged to the superclass, as do validateArguments and post below.
     */
    @NotNull
    @NonNls
    @Override
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }

    @Override
    public void validateArguments(@NotNull OperationContext context) throws InterruptedException {
        super.validateArguments(context);
    }

    @Override
    public void post(@NotNull OperationContext context) throws InterruptedException {
        super.post(context);
    }
}
