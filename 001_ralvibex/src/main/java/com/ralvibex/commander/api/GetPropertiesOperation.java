/*
 * Serves a read request for an object's property sheet. It loads the target entity and resolves it
 * to a sheet, either the entity itself or the sheet of a container; a container without a sheet
 * gets a new one from the factory. The result is set as a success outcome. Validation runs first:
 * it enables a properties fetch profile, requires an entity specifier and rejects any system
 * object other than the server, and onValidationFailure narrows system-object specifiers the same
 * way. With recursion on, perform primes the ACL cache and enables a recursive fetch profile
 * before delegating to the base class, and getPrivilegeRequest asks for read access on the
 * resolved sheet or protected entity.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.AclManager;
import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.PropertySheetFactory;
import com.ralvibex.dao.StringExpander;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.PropertySheetContainer;
import com.ralvibex.domain.PropertySheetImpl;
import com.ralvibex.domain.PropertySheetOwner;
import com.ralvibex.domain.ProtectedEntity;
import com.ralvibex.domain.SystemObjectName;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.ExportHelper;
import com.ralvibex.infoset.InfosetView;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityParseResult;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;

@Api(
    description="Return all properties associated with an object, along with the property sheet identifier of the object's property sheet.",
    locator = 1, mode = CrudMode.READ
)
@RestMapping(value = "/propertySheets/{propertySheetId}", resource = "property")

public class GetPropertiesOperation extends EntityCrudSupport<GetPropertiesArguments,Object> implements PrivilegeRequestProvider<OperationContext<GetPropertiesArguments, ?>> {

    private static final Log log = LogFactory.getLog(GetPropertiesOperation.class);

    @Lazywired private AclManager m_aclManager;
    @Lazywired private Dao m_dao;
    @Lazywired private ExportHelper m_exportHelper;
    @Lazywired private StringExpander m_stringExpander;
    /**
     * Used only when a container has no sheet yet.
     */
    @Lazywired private PropertySheetFactory m_propertySheetFactory;

    public GetPropertiesOperation() {
        super(GetPropertiesArguments.class);
        setMode(CrudMode.READ);
    }

    /**
     * Checks each system-object specifier in the parse result: a value such as "server" passes,
     * and any other value raises UnsupportedType at that specifier's source. Only when every such
     * specifier names the server, or there are none, does the base class handle the failure.
     */
    @Override
    public void onValidationFailure(@NotNull Set expectedTypes, @NotNull EntityParseResult result) throws InterruptedException {
        Iterable<EntitySpecifier> specifiers = result.getSpecifiers(Type.systemObject);
        for (EntitySpecifier specifier : specifiers) {
            if (!Type.server.getName().equals(specifier.getValue().toString())) {
                throw EcException.code(ErrorCodes.UnsupportedType)
                    .location(specifier.getSource())
                    .message("System objects other than 'server' don't have properties")
                    .build();
            }
        }

        super.onValidationFailure(expectedTypes, result);
    }

    @Override
    public void perform(@NotNull OperationContext<GetPropertiesArguments, Object> context) throws InterruptedException {
        GetPropertiesArguments args = context.getArguments();
        // Read once here, the recursion flag drives three things: the cache priming, the fetch
        // profile and the choice between the Recursive and TopLevel views.
        boolean recurse = ConvertUtil.unbox(args.getRecurse());

        // The entity is loaded before super.perform runs, so its type decides whether cache
        // priming applies.
        Entity entity = m_entityLocator.loadRequired(context);

        if (recurse && entity instanceof PropertySheetOwner)
        {
            // We know we're going to traverse all child property sheets, so prime the cache with all of them
            List<Entity> sheets = m_dao.criteria(PropertySheetImpl.class)
                .add(Restrictions.eq("propertySheetOwner", EntityReference.to(entity)))
                .setFetchSize(100)
                .setComment("getProperties")
                .list();
            // The owner's sheets are queried with a fetch size of 100 and handed to the ACL
            // manager before the traversal starts.
            m_aclManager.primeCache(sheets);
        }

        if (recurse) {
            // Enabled before super.perform and before the outcome is built, so the loads that
            // follow use the recursive profile.
            m_dao.enableFetchProfile("sheet_recursive");
        }

        super.perform(context);

        // Could be a property sheet or a property sheet container
        PropertySheet sheet;
        // Stays null when the target is itself a sheet; the expansion branch may fill it in from
        // the sheet's parent.
        Entity container = null;
        if (entity instanceof PropertySheet) {
            sheet = (PropertySheet) entity;
        } else if (entity instanceof PropertySheetContainer) {
            sheet = ((PropertySheetContainer) entity).getPropertySheet();
            container = entity;
        } else {
            // This specifier is the one validateArguments checked, passing a null specifier to the
            // locator's fail method; the error reports the specifier's value and the entity.
            EntitySpecifier specifier = context.getEntitySpecifier();
            assert specifier != null;
            throw EcException.code(ErrorCodes.InvalidPropertyValue).location(specifier.getSource())
                .message("Invalid object type at '%s': %s", specifier.getValue(), entity).build();
        }

        // Only the container branch can leave sheet null, so container is already set whenever the
        // factory is called here.
        if (sheet == null) {
            sheet = m_propertySheetFactory.create((PropertySheetContainer) container);
        }

        Class<? extends InfosetView> view = recurse ? InfosetViews.Recursive.class : InfosetViews.TopLevel.class;
        // Expansion defaults to true when the argument is absent.
        if (ConvertUtil.unbox(args.getExpand(), true)) {
            if (container == null) {
                // When the target was a sheet, its container is found as the parent of the sheet's
                // specifier and loaded with loadOptional rather than loadRequired.
                EntitySpecifier parent = m_entityLocator.getParentSpecifier(context, Type.propertySheet.specifier(sheet));
                container = m_entityLocator.loadOptional(context, parent);
            }

            context.setOutcome(new SuccessWithResult<Object>(sheet, view, new PropertyExpandingListener(context, m_stringExpander, container)));
        } else {
            context.setOutcome(new SuccessWithResult<Object>(sheet, view));
        }
    }

    /**
     * The fetch profile is enabled before super.validateArguments, so any loading done by the base
     * validation already prefetches properties.
     */
    @Override
    public void validateArguments(@NotNull OperationContext<GetPropertiesArguments, Object> context) throws InterruptedException {
        // Need to prefetch all properties when fetching a property sheet
        m_dao.enableFetchProfiles("propertySheetOwner_properties");

        super.validateArguments(context);

        // With no entity specifier, the locator's fail method is called with the property-sheet
        // type as the only expected type.
        if (context.getEntitySpecifier() == null) {
            m_entityLocator.fail(Collections.<Type>singleton(Type.propertySheet));
        }

        GetPropertiesArguments args = context.getArguments();
        SystemObjectName systemObjectName = args.getSystemObjectName();
        // A null name or the server passes; any other system object name gets the same
        // UnsupportedType message as onValidationFailure, located at the systemObjectName
        // argument.
        if (systemObjectName != null && systemObjectName != SystemObjectName.server) {
            throw EcException.code(ErrorCodes.UnsupportedType)
                .location(context.getArgumentSource(ArgumentName.systemObjectName))
                .message("System objects other than 'server' don't have properties")
                .build();
        }
    }

    /**
     * For a container, read access is checked on its property sheet, which can be null if none
     * exists yet. For any other protected entity, the entity itself is checked. Otherwise
     * entityForCheck stays null, and that null is what goes into the singleton request.
     */
    @Override
    @NotNull
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<GetPropertiesArguments, ?> context) throws InterruptedException {
        Entity entity = m_entityLocator.loadOptional(context);
        Entity entityForCheck = null;
        if (entity instanceof PropertySheetContainer) {
            entityForCheck = ((PropertySheetContainer) entity).getPropertySheet();
        } else if (entity instanceof ProtectedEntity) {
            entityForCheck = entity;
        }

        return PrivilegeRequest.singleton(entityForCheck, Privilege.read);
    }
}
