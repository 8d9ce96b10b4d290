/*
 * Writes a property value through a property lookup. `perform` resolves the optional parent entity
 * and builds a lookup limited to modify privilege, with the given path and search mode. It stores
 * the value and description and returns the resulting property. Failures from the lookup are
 * rethrown as `EcException` located at the `propertyName` argument, and `validateArguments`
 * enables a fetch profile before the inherited validation runs.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.PropertyLookup;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertyContainer;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCode;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.property.PathParseResult;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@Api(
    description = "Set a property in a property sheet.",
    locator = 1,
    minRequiredArgs = 1,
    wrap = true,
    mode = CrudMode.UPDATE,
    auxArgs = "valueFile"
)
@RestMappings({
    @RestMapping(
        method = HttpMethod.PUT,
        value = "/properties/{propertyName}"
    ),
    @RestMapping(
        method = HttpMethod.PUT,
        value = "/projects/{projectName}/{propertyName}"
    ),
    @RestMapping(
        method = HttpMethod.PUT,
        value = "/projects/{projectName}/procedures/{procedureName}/{propertyName}"
    ),
})
public class SetPropertyOperation
extends AbstractPropertyOperation<SetPropertyArguments, Property<?>> {

    @Lazywired
    private Dao m_dao;

    public SetPropertyOperation() {
        super(SetPropertyArguments.class);
        setMode(CrudMode.UPDATE);
    }

    @Override
    public void perform(@NotNull OperationContext<SetPropertyArguments, Property<?>> context)
    throws InterruptedException {
        super.perform(context);
        // A null parent specifier leaves the context null, and the lookup then receives no context
        // object.
        EntitySpecifier contextSpecifier = m_entityLocator.getParentSpecifier(context);
        final Entity contextObject = contextSpecifier == null ? null :
            m_entityLocator.loadRequired(context, contextSpecifier);
        final PropertyValueArguments args = context.getArguments();
        // Assigned inside the `try`; every catch branch throws, so it is always set when the
        // outcome line is reached.
        final Property<?> property;
        try {
            PropertyLookup lookup = m_propertyAccessor.createLookup()
                .setPrivileges(Privilege.modify)
                .setContext(contextObject)
                .setPath(args.getPropertyName())
                .setExtendedSearch(args.isExtendedContextSearch());
            // A missing value is stored as the empty string, never as null.
            PathParseResult pathResult = lookup.setValue(
                context,
                StringUtil.nullToEmpty(args.getValue()),
                args.getDescription()
            );
            Object result = pathResult.getObject();
            // Only string properties take the expandable flag; `true` is passed to `unbox`
            // alongside the argument, which may be null.
            if (result instanceof StringProperty) {
                ((StringProperty)result).setExpandable(ConvertUtil.unbox(args.isExpandable(), true));
            }
            property = pathResult.getResultAsProperty(lookup);
            Object parentObject = pathResult.getParent();
            // Settings are reloaded only when an existing property, one with an id inside a
            // property container, belongs to a sheet whose owner type equals the server type name.
            // New properties and other owners skip the reload.
            if (property.hasId() && parentObject instanceof PropertyContainer) {
                // update is for an existing property.
                EntityReference owner = property.getParentSheet().getPropertySheetOwner();
                if (owner != null && Type.server.getName().equals(owner.getType())) {
                    loadSettings();
                }
            }
        } catch (EcException e) {
            // Keeps the original code, message and cause, but attaches the `propertyName` argument
            // as the error location.
            throw EcException.code(e.getErrorCode())
                .location(context.getArgumentSource(ArgumentName.propertyName))
                .cause(e)
                .message(e.getMessage())
                .build();
        } catch (PropertyException e) {
            final ErrorCode errorCode = e.getErrorCode();
            final String message = e.getMessage();
            // `InvalidPropertyContext` is reported as `InvalidPropertySheetSpecification`, while
            // every other code passes through unchanged; both paths locate the error at the
            // `propertyName` argument.
            if (errorCode == ErrorCodes.InvalidPropertyContext) {
                throw EcException.code(ErrorCodes.InvalidPropertySheetSpecification)
                    .location(context.getArgumentSource(ArgumentName.propertyName))
                    .cause(e)
                    .message(message)
                    .build();
            }
            throw EcException.code(errorCode)
                .location(context.getArgumentSource(ArgumentName.propertyName))
                .cause(e)
                .message(message)
                .build();
        }
        context.setOutcome(new SuccessWithResult<>(property));
    }

    @Override
    public void validateArguments(
        @NotNull OperationContext<SetPropertyArguments, Property<?>> context
    ) throws InterruptedException {
        // The profile is enabled before the inherited validation is called, so any loading done
        // during validation already uses it.
        m_dao.enableFetchProfiles("propertySheetOwner_properties");
        super.validateArguments(context);
    }

    @Override
    @NotNull
    @NonNls
    public String getLabel(@NotNull OperationContext context) {
        // Adds nothing to the inherited label.
        return super.getLabel(context);
    }

    @Override
    public void post(@NotNull OperationContext context)
    throws InterruptedException {
        // Adds nothing to the inherited post step.
        super.post(context);
    }
}
