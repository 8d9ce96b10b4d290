/*
 * Returns exported data for a list of object-id strings that must all name one queryable entity
 * type. validateArguments parses every id, rejects a list that mixes types, and has the search
 * helper check the select arguments against that type. perform parses the ids again, turns them
 * into UUIDs, and asks the search helper to write the matching objects into an InfosetResult made
 * by the export helper. An empty or absent id list gives a success outcome whose result is null.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.dao.TypeManager;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.ExportHelper;
import com.ralvibex.infoset.InfosetResult;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.query.SearchHelper;
import com.ralvibex.query.SelectSpec;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.TreeSet;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Returns objects for the given object-ids.",
        hidden = Hidden.ectool,
        mode = CrudMode.READ)
@RestMapping(
        value = "/objects",
        method = HttpMethod.PUT,
        parameters = "request=getObjects",
        resource = "object")
public class GetObjectsOperation extends ApiOperationSupport<GetObjectsArguments, InfosetResult> {
    @Lazywired
    private ExportHelper m_exportHelper;
    @Lazywired
    private QueryHelper m_queryHelper;
    @Lazywired
    private SearchHelper m_searchHelper;
    /**
     * Parses object-id strings into entity references, both during validation and in perform.
     */
    @Lazywired
    private TypeManager m_typeManager;

    public GetObjectsOperation() {
        super(GetObjectsArguments.class);
    }

    /**
     * @see com.ralvibex.operation.OperationPart#perform(com.ralvibex.operation.OperationContext)
     */
    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GetObjectsArguments, InfosetResult> context) throws InterruptedException {
        assert context != null;

        super.perform(context);

        GetObjectsArguments args = context.getArguments();
        Collection<String> entityRefs = CollectionUtil.nullToEmpty(args.getObjectIds());

        // The early return keeps type null out of the search call below.
        if (entityRefs.isEmpty()) {
            context.setOutcome(new SuccessWithResult<InfosetResult>(null));
            return;
        }

        // The type is taken from the first id only. validateArguments has already rejected lists
        // with more than one type, so later ids are expected to share it.
        EntityType type = null;
        Collection<UUID> ids = new ArrayList<>(entityRefs.size());

        // Convert string descriptors into Id's
        for (String entityRef : entityRefs) {
            EntityReference entityReference = m_typeManager.parseObjectId(entityRef);

            if (type == null) {
                type = EntityTypeRegistry.typeOf(entityReference);
                // Only the first id's type is checked. The error message lists the types the query
                // helper reports as queryable.
                if (!type.isQueryable()) {
                    throw EcException.code(ErrorCodes.InvalidObjectId)
                            .location(context.getArgumentSource(ArgumentName.objectId))
                            .message("type portion of object-id '%s' is invalid; supported object types include %s",
                                    entityRef, m_queryHelper.getQueryableObjectTypes())
                            .build();
                }
            }
            // An ArrayList keeps the input order and any duplicate ids.
            ids.add(entityReference.getId());
        }

        Collection<SelectSpec> projections = args.getSelects();
        InfosetResult result = m_exportHelper.createResult(context);

        // if computed is true, set the view name to "Computed"
        // so the user doesn't have to do it directly
        if (ConvertUtil.unbox(args.getComputed())) {
            // The view name goes on the context only when getComputed is true; otherwise any
            // existing view name is left untouched.
            context.setProperty(ArgumentName.viewName, "Computed");
        }
        
        assert type != null;
        // Passes the requested select projections and the access and latest-revision flags, and
        // fills the result created above.
        m_searchHelper.getObjectsAsElements(context, type, projections, ids, result, false, ConvertUtil.unbox(args.getIncludeAccess()), ConvertUtil.unbox(args.getIncludeLatestRevision()));
        context.setOutcome(new SuccessWithResult<InfosetResult>(result));
    }

    /**
     * @see com.ralvibex.operation.OperationSupport#validateArguments(com.ralvibex.operation.OperationContext)
     */
    @Override
    public void validateArguments(@NotNull OperationContext<GetObjectsArguments, InfosetResult> context)
            throws InterruptedException {
        assert context != null;

        super.validateArguments(context);

        GetObjectsArguments args = context.getArguments();
        Collection<String> objectIds = CollectionUtil.nullToEmpty(args.getObjectIds());
        // Stays null when no ids are given, and that null is what validateSelectArguments
        // receives.
        EntityType type = null;

        // Parse each Id using m_typeManager, and validate the object types.
        if (!objectIds.isEmpty()) {
            // The set grows past one entry as soon as a second distinct type appears. For example,
            // ids of types a, a, b fail at the third id. The message names the types sorted
            // through a TreeSet and joined with ", ".
            Collection<EntityType> objectTypes = new HashSet<EntityType>();

            for (String objectId : objectIds) {
                EntityReference entityReference = m_typeManager.parseObjectId(objectId);

                type = EntityTypeRegistry.typeOf(entityReference);
                objectTypes.add(type);
                if (objectTypes.size() > 1) {
                    throw EcException.code(ErrorCodes.InvalidObjectId)
                            .location(context.getArgumentSource(ArgumentName.objectId))
                            .message("Object-id list contains descriptors for more than one object type: %s",
                                    StringUtil.join(
                                            new TreeSet<String>(
                                                    Collections2.transform(objectTypes, new Function<EntityType, String>() {
                                                        @Override
                                                        public String apply(EntityType input) {
                                                            return input.getName();
                                                        }
                                                    })),
                                            ", "))
                            .build();
                }
            }
        }

        // Runs whether or not ids were given, using the type of the last parsed id.
        m_searchHelper.validateSelectArguments(type, context.getArguments());
    }
}
