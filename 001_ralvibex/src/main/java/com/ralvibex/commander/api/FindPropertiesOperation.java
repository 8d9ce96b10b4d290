/*
 * Handles a read-only request that lists the properties of one property sheet. validateArguments
 * requires a sheet specifier or a path, rejects any system object other than the server, and
 * checks the filter arguments. onValidationFailure gives the same server-only error for
 * system-object specifiers that fail to parse. perform loads the sheet and queries the ids of its
 * properties with the caller's filters and sorts. It lists every id but loads full details only
 * for the first page. getPrivilegeRequest asks for read privilege on the same looked-up sheet.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.SystemObjectName;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.ExportHelper;
import com.ralvibex.infoset.InfosetResult;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityParseResult;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.query.FilterArguments;
import com.ralvibex.query.Operator;
import com.ralvibex.query.QueryBuilder;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.query.SearchHelper;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Return properties of a particular object.",
    hidden = Hidden.ectool, mode = CrudMode.READ
)
@RestMapping(value = "/properties", parameters = "request=findProperties", resource = "property")
public class FindPropertiesOperation extends EntityCrudSupport
        implements PrivilegeRequestProvider<OperationContext<FindPropertiesArguments, ?>> {
    @Lazywired
    private ExportHelper m_exportHelper;

    @Lazywired
    private QueryHelper m_queryHelper;

    @Lazywired
    private SearchHelper m_searchHelper;

    @SuppressWarnings("unused")
    public FindPropertiesOperation() {
        // Binds the argument interface and the property-sheet entity type in the superclass, and
        // sets READ mode to match the class annotation.
        super(FindPropertiesArguments.class, Type.propertySheet);
        setMode(CrudMode.READ);
    }

    @Override
    public void onValidationFailure(@NotNull Set expectedTypes, @NotNull EntityParseResult result) throws
            InterruptedException {
        // Only system-object specifiers are checked here. A value equal to the server type name
        // falls through to the superclass handler, and any other value fails with UnsupportedType
        // at the specifier's source location.
        Iterable<EntitySpecifier> specifiers = result.getSpecifiers(Type.systemObject);
        for (EntitySpecifier specifier : specifiers) {
            Object value = specifier.getValue();
            assert value != null;
            if (!Type.server.getName().equals(value.toString())) {
                throw EcException.code(ErrorCodes.UnsupportedType)
                        .location(specifier.getSource())
                        .message("System objects other than 'server' don't have properties")
                        .build();
            }
        }
        super.onValidationFailure(expectedTypes, result);
    }

    @Transactional(readOnly = true)
    @SuppressWarnings({"raw", "unchecked"})
    @Override
    public void perform(@NotNull OperationContext context) throws InterruptedException {
        super.perform(context);
        PropertySheet sheet = m_entityLocator.loadOptional(context);
        // A sheet that cannot be found is not an error: the outcome is a success with a null
        // result, and no query runs.
        if (sheet == null) {
            context.setOutcome(new SuccessWithResult((Object)null));
            return;
        }
        QueryBuilder<Property<?>> qb = m_queryHelper.createQueryBuilder(context, Type.property, InfosetViews.Details.class);
        // Authentication is bypassed on the builder itself, but the id query below still runs with
        // Privilege.read.
        qb.setBypassAuthentication(true);
        FindPropertiesArguments args = (FindPropertiesArguments) context.getArguments();
        // The parentSheet condition limits the results to properties of the loaded sheet, before
        // the caller's filters and sort order are added.
        qb.add("parentSheet", Operator.equals, sheet)
                .addAll(args.getFilters())
                .order(args.getSorts())
        ;

        // A null maxIds falls back to 1000, so a request without it returns at most 1000 ids.
        int maxIds = ConvertUtil.unbox(args.getMaxIds(), 1000);
        Collection<UUID> ids = m_queryHelper.runIdQuery(context, qb, Privilege.read, maxIds, null);
        InfosetResult result = m_exportHelper.createResult(context);
        Collection<UUID> firstPage;
        Integer numObjects = args.getNumObjects();

        // Every id is listed, but only the first page is loaded in full
        firstPage = new ArrayList<>(ConvertUtil.unbox(numObjects, ids.size()));
        for (UUID id : ids) {
            result.addToList("objectId", "property-" + id);
            // For example, with 5 ids and numObjects 2, all 5 are listed as "property-<id>" and
            // only the first two go into firstPage. A null numObjects loads all of them, and 0
            // loads none.
            if (numObjects == null || firstPage.size() < numObjects) {
                firstPage.add(id);
            }
        }
        // Adds full elements for the firstPage ids only, into the same result that already holds
        // the id list.
        m_searchHelper.getObjectsAsElements(context, Type.property, null, firstPage, result, true, false, false);
        context.setOutcome(new SuccessWithResult(result));
    }

    @Override
    public void validateArguments(@NotNull OperationContext context) throws InterruptedException {
        super.validateArguments(context);
        EntitySpecifier specifier = context.getEntitySpecifier();
        assert specifier != null;
        EntityType type = EntityTypeRegistry.typeOf(specifier);
        FindPropertiesArguments args = (FindPropertiesArguments) context.getArguments();
        String path = args.getPath();

        // At least one way to locate the sheet is needed: either an entity type resolved from the
        // specifier or a non-empty path.
        if (type == null && StringUtil.isEmpty(path)) {
            throw EcException.code(ErrorCodes.InvalidPropertySheetSpecification)
                    .message("Missing property sheet or sheet container identifier").build();
        }

        SystemObjectName systemObject = args.getSystemObjectName();
        String argumentSource = context.getArgumentSource(ArgumentName.systemObjectName);
        // A null system object name passes, and so does the server.
        if (systemObject != null && systemObject != SystemObjectName.server) {
            throw EcException.code(ErrorCodes.UnsupportedType)
                    .location(argumentSource)
                    .message("System objects other than 'server' don't have properties")
                    .build();
        }

        // The cast assumes the arguments also implement FilterArguments.
        m_searchHelper.validateFilterArguments((FilterArguments) context.getArguments());
    }

    @NotNull
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<FindPropertiesArguments, ?> context) throws
            InterruptedException {
        // Uses the same loadOptional lookup as perform, so the request covers whichever sheet
        // perform would read.
        return PrivilegeRequest.singleton(m_entityLocator.loadOptional(context), Privilege.read);
    }
}
