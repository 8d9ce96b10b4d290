/*
 * Creates a property or modifies an existing one, addressed by a path relative to an entity, and
 * serves both the create and the update API modes. perform first settles the context entity, from
 * the arguments or else from the locator's parent specifier. It builds one property lookup from it
 * and checks that the lookup result fits the mode. It then checks an optional rename and picks a
 * property type. Values are written through that same lookup, the rename is applied last, and the
 * resulting property becomes the outcome. validateArguments rejects argument combinations that
 * conflict.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.dao.PropertyFactory;
import com.ralvibex.dao.PropertyLookup;
import com.ralvibex.dao.TypeManager;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertyContainer;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.PropertySheetProperty;
import com.ralvibex.domain.PropertyType;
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
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Nameable;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import static com.ralvibex.errors.EcException.code;
import static com.ralvibex.util.ArgumentName.newName;
import static com.ralvibex.util.ArgumentName.propertyName;
import static com.ralvibex.util.ArgumentName.propertyType;

/**
 * Both entries map to this one class, so perform and validateArguments branch on getMode()
 * wherever create and update differ.
 */
@Apis({
    @Api(description = "Create a property using a combination of property path and context.", mode = CrudMode.CREATE, locator = 1, wrap = true, auxArgs = "valueFile"),
    @Api(description = "Modify an existing property in a property sheet.", mode = CrudMode.UPDATE, locator = 1, wrap = true, auxArgs = "valueFile")
})
@DslMapping(
    method = "property",
    positionalArguments = {
        "propertyName",
        "value"
    },
    description = "A custom attribute attached to any ElectricFlow object. This may be a key, string-value pair or a complex structure, where the value is a reference to a property sheet containing nested properties."
)
@RestMappings({
    // A POST to /properties and a PUT carrying request=modifyProperty both reach this operation.
    @RestMapping(value = "/properties", method = HttpMethod.POST),
    @RestMapping(value = "/properties/{propertyName}", method = HttpMethod.PUT, parameters = "request=modifyProperty")
})
public class CreateOrModifyPropertyOperation
    extends AbstractPropertyOperation<CreateOrModifyPropertyArguments, Property<?>>
{
    // Dependencies -------------------------------------------------------------------------------

    @Lazywired
    private PropertyFactory m_propertyFactory;
    @Lazywired
    private TypeManager m_typeManager;

    // Constructors -------------------------------------------------------------------------------

    public CreateOrModifyPropertyOperation() {
        super(CreateOrModifyPropertyArguments.class);
    }

    // Operation ----------------------------------------------------------------------------------

    @Override
    public void perform(final @NotNull OperationContext<CreateOrModifyPropertyArguments, Property<?>> context)
        throws InterruptedException
    {
        super.perform(context);
        final CreateOrModifyPropertyArguments args = context.getArguments();
        // The entity named in the arguments takes precedence; the locator's parent specifier is
        // used only when that is null.
        Entity entity = args.getEntity();
        if (entity == null) {
            EntitySpecifier specifier = m_entityLocator.getParentSpecifier(context);
            entity = m_entityLocator.loadOptional(context, specifier);
        }
        final String name = args.getPropertyName();
        final CrudMode mode = getMode();
        // A missing extendedContextSearch argument counts as false.
        final boolean extendedSearch = ConvertUtil.unbox(args.isExtendedContextSearch(), false);
        // Privileges follow the mode, so a create lookup and an update lookup on the same path can
        // check different rights; the path is the raw propertyName argument.
        final PropertyLookup lookup = m_propertyAccessor.createLookup()
            .setExtendedSearch(extendedSearch)
            .setPrivileges(Privilege.fromCrudMode(mode))
            .setContext(entity)
            .setPath(name);
        final PathParseResult pathResult;
        try {
            // An InvalidPropertyContext failure is reported as InvalidPropertySheetSpecification
            // and keeps the lookup's message. Every other code is kept but gets a generic message
            // naming the path.
            pathResult = lookup.lookup(context);
        } catch (final PropertyException e) {
            final ErrorCode errorCode = e.getErrorCode();
            if (errorCode == ErrorCodes.InvalidPropertyContext) {
                throw code(ErrorCodes.InvalidPropertySheetSpecification)
                    .location(context.getArgumentSource(propertyName))
                    .cause(e)
                    .message(e.getMessage())
                    .build();
            }
            throw code(errorCode)
                .location(context.getArgumentSource(propertyName))
                .cause(e)
                .message("Invalid property path: %s", name)
                .build();
        }

        // When creating, an unknown intrinsic result is turned into a new, nonexistent property.
        if (pathResult.getType() == Entity.UNKNOWN && getMode() == CrudMode.CREATE) {
            // In update mode an UNKNOWN result is left as it is, so the existence check below
            // decides whether it counts.
            pathResult.coerceFakeIntrinsicToNonexistentProperty();
        }
        // A complete result means every path token resolved; existingName is derived only so the
        // error messages can name what was found.
        boolean propExists = pathResult.isComplete();
        String existingName = null;
        if (propExists) {
            Object result = pathResult.getObject();
            if (result instanceof Nameable) {
                existingName = ((Nameable) result).getName();
            } else if (result instanceof Entity) {
                // Plain entities have no name of their own, so the name comes from the factory
                // that the type manager holds for that entity.
                existingName = m_typeManager.getFactory((Entity)result).getName((Entity)result);
            } else if (result instanceof Map) {
                // Map-like intrinsic properties are treated as not existing.
                propExists = false;
            } else {
                // Any other intrinsic value is named by its string form, or null when the value
                // itself is null.
                existingName = result == null ? null : result.toString();
            }
        }
        // For example, creating "a/b" when "b" already exists under "a" fails here, before
        // anything is written.
        if (mode == CrudMode.CREATE && propExists) {
            throw code(ErrorCodes.DuplicatePropertyName)
                .location(args.getPath(propertyName))
                .message("Property '%s' already exists", existingName)
                .build();
        }
        // Updating a path that did not fully resolve, or that resolved to a map-like value, fails
        // as NoSuchProperty.
        if (mode == CrudMode.UPDATE && !propExists) {
            throw code(ErrorCodes.NoSuchProperty)
                .location(args.getPath(propertyName))
                .message("Property '%s' does not exist", name)
                .build();
        }

        // If a newName is specified, that name must be unique within the containing property sheet.
        final String newName = args.getNewName();
        // Every rename check runs before any value is written, so a rejected rename leaves the
        // property as it was.
        if (!StringUtil.isEmpty(newName)) {
            // Only real Property objects can be renamed; intrinsic object attributes cannot.
            if (!(pathResult.getObject() instanceof Property)) {
                throw code(ErrorCodes.PropertyNotSettable)
                    .location(args.getPath(propertyName))
                    .message("Property '%s' is an object attribute and cannot be renamed", name)
                    .build();
            }
            // The uniqueness check looks only in the direct parent of the resolved property.
            final PropertyContainer ownerSheet = (PropertyContainer) pathResult.getParent();
            final Property<?> newProperty = ownerSheet.getProperty(newName);
            if (newProperty != null) {
                // An existing match is tolerated only when it is the property being renamed and its
                // name differs from newName by letter case alone: with newName "Foo", renaming "foo"
                // passes, but an existing "Foo", a sibling "foo" or any other name is a duplicate.
                if (!newProperty.equals(pathResult.getObject())
                    || newProperty.getName().equals(newName)
                    || !newProperty.getName().equalsIgnoreCase(newName)) {
                    throw code(ErrorCodes.DuplicatePropertyName)
                        .location(args.getPath(ArgumentName.newName))
                        .message(
                            "A property named '%s' already exists in the sheet containing property '%s'",
                            newProperty.getName(),
                            existingName
                        )
                        .build();
                }
            }
        }

        // Default the property type from the mode and the existing object.
        PropertyType propType = args.getPropertyType();
        // When no type is given, a create becomes a string property. An update keeps a sheet as a
        // sheet, and anything else is treated as a string.
        if (propType == null) {
            if (getMode() == CrudMode.CREATE) {
                propType = PropertyType.string;
            } else if (pathResult.getObject() instanceof PropertySheetProperty) {
                propType = PropertyType.sheet;
            } else {
                propType = PropertyType.string;
            }
        }

        Property<?> prop;
        try {
            if (propType == PropertyType.string) {
                String newValue = args.getValue();
                // With no value given, a create stores an empty string, while an update rewrites
                // the current value, with null turned into an empty string.
                if (newValue == null) {
                    if (mode == CrudMode.CREATE) {
                        newValue = "";
                    } else {
                        newValue = StringUtil.nullToEmpty(pathResult.getResultString());
                    }
                }
                lookup.setValue(context, newValue, args.getDescription());
            } else {
                // Sheet properties have no string value, so only the description is passed.
                lookup.setValue(context, null, args.getDescription());
            }
            // Only set expandable and counter if the property path points at a string property.
            final Boolean expandable = args.isExpandable();
            // The object was captured by the lookup before setValue ran. expandable and counter
            // are applied only when it is a StringProperty and are otherwise ignored.
            final Object result = pathResult.getObject();
            if (expandable != null && result instanceof StringProperty) {
                ((StringProperty) result).setExpandable(expandable);
            }
            final Boolean counter = args.isCounter();
            if (counter != null && result instanceof StringProperty) {
                ((StringProperty) result).setCounter(counter);
            }
            // The lookup is passed so it can supply the property that setValue acted on.
            prop = pathResult.getResultAsProperty(lookup);
        } catch (final EcException e) {
            // Errors raised while writing are re-pointed at the propertyName argument, keeping the
            // code and message but not the original exception as cause.
            throw code(e.getErrorCode())
                .location(context.getArgumentSource(propertyName))
                .message(e.getMessage())
                .build();
        } catch (final PropertyException e) {
            final ErrorCode errorCode = e.getErrorCode();
            // This matches the lookup failure mapping above, except that here the original message
            // is kept for every code.
            if (errorCode == ErrorCodes.InvalidPropertyContext) {
                throw code(ErrorCodes.InvalidPropertySheetSpecification)
                    .location(context.getArgumentSource(propertyName))
                    .message(e.getMessage())
                    .cause(e)
                    .build();
            }
            throw code(errorCode)
                .location(context.getArgumentSource(propertyName))
                .message(e.getMessage())
                .cause(e)
                .build();
        }

        // Rename the property after its value has been set.
        if (!StringUtil.isEmpty(newName)) {
            // The old name is the last path token, and the property is read back by its new name
            // so the outcome holds the renamed property.
            PropertySheet sheet = (PropertySheet) pathResult.getParent();
            m_propertyFactory.rename(sheet, pathResult.getLastToken(), newName);
            prop = sheet.getProperty(newName);
            assert (prop != null);
        }

        // The outcome carries the created or modified property, or the renamed one when newName
        // was given.
        context.setOutcome(new SuccessWithResult<Property<?>>(prop));
    }

    @Override
    public void validateArguments(final @NotNull OperationContext<CreateOrModifyPropertyArguments, Property<?>> context)
        throws InterruptedException
    {
        super.validateArguments(context);
        final CreateOrModifyPropertyArguments args = context.getArguments();
        final String value = args.getValue();
        final PropertyType type = args.getPropertyType();
        // A non-empty value conflicts only with an explicit sheet type; an empty or missing value
        // is accepted with any type.
        if (!StringUtil.isEmpty(value) && type == PropertyType.sheet) {
            throw code(ErrorCodes.ParameterMismatch)
                .location(context.getArgumentSource(propertyType))
                .message("type argument must be 'string' to be compatible with the value argument")
                .build();
        }
        // This rejects any non-null newName on create, even an empty string that perform would
        // otherwise ignore as no rename.
        if (getMode() == CrudMode.CREATE && args.getNewName() != null) {
            throw code(ErrorCodes.ParameterMismatch)
                .location(context.getArgumentSource(newName))
                .message("newName argument is invalid when creating a property")
                .build();
        }
    }

    @NotNull
    @NonNls
    @Override
    public String getLabel(final @NotNull OperationContext context) {
        // The label is the base class label, unchanged.
        final String label = super.getLabel(context);
        return label;
    }

    @Override
    public void post(final @NotNull OperationContext context) throws InterruptedException {
        // Post-processing is left entirely to the base class.
        super.post(context);
    }
}
