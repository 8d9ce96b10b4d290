/*
 * Reads one property by path. perform loads an optional context object from the parent specifier
 * and runs a lookup with read privilege. It returns the property in the top-level view, adding an
 * expanding listener when the property is nested and expansion is on. PropertyException codes from
 * the lookup become API errors located at the propertyName argument. A missing property becomes a
 * success with a null result when the caller asks for suppression. validateArguments enables the
 * properties fetch profile before the base validation.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.StringExpander;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Property;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCode;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.ExportHelper;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@Api(
    description="Get value of the specified property.",
    mode = CrudMode.READ,
    locator = 1,
    xpath = { "/responses/response/property/value", "/responses/response/property"}

)
@RestMappings({
    @RestMapping("/properties/{propertyName}"),
    @RestMapping("/projects/{projectName}/{propertyName}"),
    @RestMapping("/projects/{projectName}/procedures/{procedureName}/{propertyName}")
})
public class GetPropertyOperation extends AbstractPropertyOperation<GetPropertyArguments,Property<?>> {

    // Used only to enable the fetch profile during validation.
    @Lazywired private Dao m_dao;
    @Lazywired private ExportHelper m_exportHelper;
    @Lazywired private StringExpander m_stringExpander;

    public GetPropertyOperation() {
        super(GetPropertyArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    public void perform(@NotNull OperationContext<GetPropertyArguments, Property<?>> context) throws InterruptedException {
        super.perform(context);

        GetPropertyArguments args = context.getArguments();
        String propertyName = args.getPropertyName();

        try {
            Entity contextObject = null;
            // With no parent specifier, contextObject stays null and the lookup runs without a
            // context; the InvalidPropertyContext branch below reports this for relative or '/my'
            // paths.
            EntitySpecifier parentSpecifier = m_entityLocator.getParentSpecifier(context);
            if (parentSpecifier != null) {
                contextObject = m_entityLocator.loadRequired(context, parentSpecifier);
            }

            // Both flags default to true when the caller leaves them unset.
            boolean extendedSearch = ConvertUtil.unbox(args.isExtendedContextSearch(), true);
            boolean expand = ConvertUtil.unbox(args.isExpand(), true);

            // The lookup carries the context object, the raw path and both flags. Privilege.read
            // limits it to what the caller may read.
            Property<?> property = m_propertyAccessor.createLookup()
                .setPrivileges(Privilege.read)
                .setContext(contextObject)
                .setPath(propertyName)
                .setExtendedSearch(extendedSearch)
                .setExpand(expand)
                .getProperty(context);

            // The listener is built only when expansion is on, a property was found and it is
            // nested. In every other case null is passed into the outcome, so no expansion happens
            // during output.
            PropertyExpandingListener infosetListener =
                (expand && property != null && property.isNested())
                    ? new PropertyExpandingListener(context, m_stringExpander, contextObject)
                    : null;

            assert property != null;
            context.setOutcome(new SuccessWithResult<Property<?>>(
                property, InfosetViews.TopLevel.class,
                     infosetListener
            ));
        } catch (PropertyException e) {
            // Errors are mapped by code. InvalidPropertyContext is reported under a different
            // code, InvalidPropertySheetSpecification, while PropertyExpansionCycle and
            // NoSuchProperty keep their codes with fixed messages.
            ErrorCode errorCode = e.getErrorCode();

            if (errorCode == ErrorCodes.InvalidPropertyContext) {
                throw EcException.code(ErrorCodes.InvalidPropertySheetSpecification)
                    .location(context.getArgumentSource(ArgumentName.propertyName))
                    .cause(e)
                    .message("No search context was provided when using a relative property path or a '/my' reference")
                    .build();
            } else if (errorCode == ErrorCodes.PropertyExpansionCycle) {
                throw EcException.code(ErrorCodes.PropertyExpansionCycle)
                    .location(context.getArgumentSource(ArgumentName.propertyName))
                    .cause(e)
                    .message("A property expansion cycle has been detected")
                    .build();
            } else if (errorCode == ErrorCodes.NoSuchProperty) {
                // Suppression defaults to false. When it is set, the result is a success wrapping
                // null, and return skips the generic error below.
                if (ConvertUtil.unbox(args.isSuppressNoSuchPropertyException(), false)) {
                    context.setOutcome(new SuccessWithResult<Property<?>>(null));
                    return;
                } else {
                    throw EcException.code(ErrorCodes.NoSuchProperty)
                        .location(context.getArgumentSource(ArgumentName.propertyName))
                        .cause(e)
                        .message("Property '%s' does not exist", args.getPropertyName())
                        .build();
                }
            }
            // Any unlisted code keeps its own code, and the message embeds the exception text, for
            // example "Invalid property path: " followed by e.getMessage().
            throw EcException.code(errorCode)
                .location(context.getArgumentSource(ArgumentName.propertyName))
                .cause(e)
                .message("Invalid property path: %s", e.getMessage())
                .build();
        }
    }

    // Order matters here: the profile must be enabled before super.validateArguments runs.
    @Override
    public void validateArguments(@NotNull OperationContext<GetPropertyArguments, Property<?>> context) throws InterruptedException {
        // Need to prefetch all properties when looking up a property by name
        m_dao.enableFetchProfiles("propertySheetOwner_properties");

        super.validateArguments(context);
    }

    @Override
    @NotNull
    @NonNls
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }

    @Override
    public void post(@NotNull OperationContext context) throws InterruptedException {
        super.post(context);
    }
}
