/*
 * Validates the filter and select arguments of a search and writes the objects found for a list of
 * ids into a DOM infoset result. getObjectsAsElements loads the entities with one "in" query under
 * the read privilege. It then walks the ids in the caller's order and writes an "object" element
 * for each entity the query returned. That element holds the entity's objectId, its details, each
 * selected property and, on request, an access map. Every part is written through render, which
 * streams one value into an element with the Details view and an optional listener.
 */
package com.ralvibex.query;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.dao.PropertyAccessor;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Access;
import com.ralvibex.domain.AccessMap;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.DefaultInfosetListener;
import com.ralvibex.infoset.DomInfosetResult;
import com.ralvibex.infoset.InfosetContext;
import com.ralvibex.infoset.InfosetContextBuilder;
import com.ralvibex.infoset.InfosetListener;
import com.ralvibex.infoset.InfosetResult;
import com.ralvibex.infoset.InfosetStreamer;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Pair;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.dom4j.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders found objects through the infoset streamer; a selected property is looked up from the
 * object as a relative property path, and a property sheet comes without its properties unless the
 * select recurses.
 */
public class SearchHelperImpl implements SearchHelper {
    /** Leaves out the properties of the sheets it renders. */
    private static final InfosetListener TOP_LEVEL = new DefaultInfosetListener() {
        // Accepts every property with its value unchanged, except the "propertyList" of a
        // PropertySheet, whose flag is false, so a sheet is written without its properties.
        @NotNull
        @Override
        public <T> Pair<Boolean, T> acceptProperty(@NotNull InfosetContext context, @NotNull Object object,
                                                   @NotNull String name, @Nullable T value) {
            return new Pair<>(!(object instanceof PropertySheet && "propertyList".equals(name)), value);
        }
    };

    @Lazywired
    private QueryHelper m_queryHelper;
    @Lazywired
    private InfosetStreamer m_infosetStreamer;
    @Lazywired
    private PropertyAccessor m_propertyAccessor;
    @Lazywired
    private PermissionAspect m_permissionAspect;

    @Override
    public void validateFilterArguments(@NotNull FilterArguments args) {
        // A null filter list counts as no filters; otherwise each filter's own validate runs in
        // turn.
        CollectionUtil.nullToEmpty(args.getFilters()).forEach(Filter::validate);
    }

    @Override
    public void validateSearchArguments(@NotNull OperationContext<? extends SearchArguments, ?> context) {
        validateFilterArguments(context.getArguments());
    }

    @Override
    public void validateSelectArguments(@Nullable EntityType type, @NotNull SelectArguments args) {
        for (SelectSpec select : CollectionUtil.nullToEmpty(args.getSelects())) {
            // A name of only whitespace, such as "   ", is refused like an empty one; the type
            // argument plays no part in this check.
            if (StringUtil.isEmpty(select.getPropertyName()) || select.getPropertyName().isBlank()) {
                throw EcException.code(ErrorCodes.MissingArgument).location(ArgumentName.select.name())
                        .message("A select must name a property").build();
            }
        }
    }

    @Override
    public void getObjectsAsElements(@NotNull OperationContext<?, ?> context, @NotNull EntityType type,
                                     @Nullable Collection<SelectSpec> selects, @NotNull Collection<UUID> ids,
                                     @NotNull InfosetResult result, boolean inline, boolean includeAccess,
                                     boolean includeLatestRevision) throws InterruptedException {
        // The entities the query returned, keyed by id, so the loop below can look them up in the
        // caller's order.
        Map<UUID, Entity> readable = new HashMap<>();
        // With no ids no query is built, and the map stays empty.
        if (!ids.isEmpty()) {
            QueryBuilder<Entity> qb = m_queryHelper.<Entity>createQueryBuilder(context, type, InfosetViews.Details.class)
                    .add("id", Operator.in, new ArrayList<>(ids));
            // The iterator is closed by the try block even when a row fails; ids the query does
            // not return are skipped silently further down.
            try (ResultsIterator<Entity> entities = m_queryHelper.runCollectionQuery(context, qb, Privilege.read)) {
                entities.forEachRemaining(entity -> readable.put(entity.getId(), entity));
            }
        }
        // The result must be a DomInfosetResult; any other kind fails this cast.
        Element parent = ((DomInfosetResult) result).getNode();
        // Inline output puts the objects straight under the result node; otherwise they are
        // wrapped in one "result" element.
        if (!inline) {
            parent = parent.addElement("result");
        }
        // Iterating the ids rather than the query rows keeps the caller's order, and an id given
        // twice yields two identical object elements.
        for (UUID id : ids) {
            Entity entity = readable.get(id);
            if (entity == null) {
                continue;
            }
            Element object = parent.addElement("object");
            object.addElement("objectId").setText(EntityReference.to(entity).getObjectId());
            render(object, entity, null);
            for (SelectSpec select : CollectionUtil.nullToEmpty(selects)) {
                // The path is trimmed and read relative to the entity; when the lookup gives null,
                // this select writes nothing.
                Property<?> property = m_propertyAccessor.createLookup().setContext(entity)
                        .setPath(select.getPropertyName().trim()).setIgnorePropertyNotFound().getProperty(context);
                if (property != null) {
                    // A recursive select passes no listener and gets the whole property; any other
                    // select uses TOP_LEVEL, so a property sheet comes without its property list.
                    render(object, property, select.isRecurse() ? null : TOP_LEVEL);
                }
            }
            if (includeAccess) {
                AccessMap access = new AccessMap();
                // Each privilege is checked separately against this entity, giving one permission
                // evaluation per privilege per object.
                for (Privilege privilege : Privilege.values()) {
                    access.setAccess(privilege, m_permissionAspect.evaluate(context, privilege, entity).isAllowed()
                            ? Access.allow : Access.deny);
                }
                render(object.addElement("access"), access, null);
            }
        }
    }

    /**
     * Writes the object under parent with the Details view; a null listener keeps the streamer's
     * default handling.
     */
    private void render(@NotNull Element parent, @NotNull Object object, @Nullable InfosetListener listener)
            throws InterruptedException {
        InfosetContextBuilder builder = InfosetContextBuilder.create().view(InfosetViews.Details.class).toElement(parent);
        if (listener != null) {
            builder.listener(listener);
        }
        m_infosetStreamer.process(builder.build(), object);
    }
}
