/*
 * Works out where the cloned copy of the requested object will go, and holds that answer for later
 * getDestination calls. initialize must run first. If cloneName is an absolute path, that path is
 * parsed, and its parent becomes the destination once three checks pass: the path resolved far
 * enough, it has the source's type, and it names nothing that already exists. Otherwise the
 * destination is the source's natural container. Every field is overwritten per initialize call,
 * and the class is marked not thread-safe.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.dao.EntityLocator;
import com.ralvibex.dao.PropertyAccessor;
import com.ralvibex.dao.PropertyLookup;
import com.ralvibex.dao.PropertySheetFactory;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.ProtectedEntity;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.property.CloneDestinationLoader;
import com.ralvibex.property.PathParseResult;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.ToString;
import com.ralvibex.util.ToStringSupport;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;

import net.jcip.annotations.NotThreadSafe;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NotThreadSafe
public class CloneDestinationLoaderImpl extends ToStringSupport implements CloneDestinationLoader {

    @Lazywired
    private EntityLocator m_entityLocator;

    @Lazywired
    private PropertyAccessor m_propertyAccessor;

    @Lazywired
    private PropertySheetFactory m_propertySheetFactory;

    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;

    /**
     * Set by initialize. getDestination asserts it is non-null, so reading it before initialize,
     * or when no container was found, fails when assertions are enabled.
     */
    private Entity m_destination;

    /**
     * Non-null only after the absolute-path branch of initialize has parsed cloneName
     * successfully; it stays null on the container branch.
     */
    private PathParseResult m_parseResult;

    @Override
    public void initialize(@NotNull final Context<?> context) throws InterruptedException {
        final ProtectedEntity entity = m_entityLocator.loadRequired(context);
        final String cloneName = context.getArgument(ArgumentName.cloneName);
        final EntityType srcType = entity.getEntityType();

        // Only a leading slash selects path parsing. For example, "/projects/p1/propertySheets/s2"
        // is parsed as a path, while "s2" or a null name falls through to the container rule.
        if (cloneName != null && cloneName.startsWith("/")) {
            m_destination = findContainerFromPath(context, srcType, cloneName);
        }
        else {
            // A nested sheet's copy goes to the sheet that holds it. A top-level object has no
            // container: its copy goes to the system object of its kind, e.g. "projects", whose
            // modify privilege the copy asks for.
            final Entity container = srcType == Type.propertySheet
                    ? m_propertySheetFactory.getParentSheet((PropertySheet) entity)
                    : srcType.isTopLevel() ? m_systemObjectFactory.findForType(srcType)
                    : m_entityLocator.getContainer(context, entity);

            m_destination = container;

            // A null container is mapped to Entity.UNKNOWN, so the type comparison below can run
            // without a separate null test.
            final EntityType destType = container != null ? container.getEntityType() : Entity.UNKNOWN;

            // Rejects a property sheet whose container is not itself a property sheet, such as a
            // top-level sheet. Other source types are never stopped by this check, whatever their
            // container is.
            if (srcType == Type.propertySheet && destType != srcType) {
                throw EcException.code(ErrorCodes.UnsupportedType)
                    .location(context.getArgumentSource(ArgumentName.path))
                    .message("Only the following types of objects may be cloned: " +
                        Joiner.on(", ").join(
                            Collections2.transform(CloneOperation.CLONEABLE_TYPES, (EntityType type) -> type.getName())
                        )
                    )
                    .build();
            }
        }
    }

    @Override
    @NotNull
    public ToString onToString(@NotNull ToString toString) {
        final ToString result = super
            .onToString(toString)
            .add("destination", m_destination);
        assert result != null;
        return result;
    }

    @NotNull
    private Entity findContainerFromPath(
        @NotNull final Context<?> context,
        @NotNull final EntityType srcType,
        @NotNull @NonNls final String cloneName
    ) throws InterruptedException {
        // The lookup is built from the path with setNewObject before parsing. A PropertyException
        // from the parse is rethrown as an invalid-path error that points at the cloneName
        // argument and keeps the original as its cause.
        final PropertyLookup lookup = m_propertyAccessor.createLookup().setPath(cloneName).setNewObject();
        try {
            m_parseResult = lookup.lookup(context);
        }
        catch (final PropertyException e) {
            throw EcException.code(ErrorCodes.InvalidPropertyPath)
                .location(context.getArgumentSource(ArgumentName.cloneName))
                .cause(e)
                .message("Unable to resolve cloneName '%s': %s",
                    cloneName, e.getMessage())
                .build();
        }

        EntityType destType = m_parseResult.getType();
        if (destType == Type.property) {
            //short alias for propertySheet
            destType = Type.propertySheet;
        }

        int tokenCount = m_parseResult.getTokenCount();

        // Fires only for paths of more than three tokens where parsing stopped with the current
        // index plus two still below the token count. With 5 tokens, stopping at index 2 gives 4 <
        // 5, so the error names the missing type. Stopping at index 3 gives 5, which is not below
        // 5, so parsing proceeds.
        if (!m_parseResult.isComplete() && tokenCount > 3 &&
                m_parseResult.getCurrentTokenIndex() + 2 < tokenCount) {
            //cloneName has incomplete path, like "/projects/ddd/propertySheets/ddd"
            throw EcException.code(destType.getMissingCode())
                .location(context.getArgumentSource(ArgumentName.path))
                .message("Non-existent %s in cloneName:%n%s",
                    destType.getName(), lookup.getSearchDetails())
                .build();
        }
        // Applied after the property alias is folded into propertySheet, so a "property" path is
        // accepted for a sheet source.
        if (destType != srcType) {
            //Wrong type for src and destination (like "/projects/ddd/scm" for propertySheet)
            throw EcException.code(ErrorCodes.InvalidPropertyPath)
                .location(context.getArgumentSource(ArgumentName.cloneName))
                .message("Invalid %s path in cloneName:%n%s",
                    srcType.getName(), lookup.getSearchDetails())
                .build();
        }

        // The object the path names must not exist yet. If it does, the error uses that object's
        // own duplicate code and capitalised type name.
        final Entity existing = (Entity) m_parseResult.getObject();

        if (existing != null) {
            final EntityType type = existing.getEntityType();
            throw EcException.code(type.getDuplicateCode())
                .location(context.getArgumentSource(ArgumentName.cloneName))
                .message("%s '%s' already exists", StringUtil.capitalize(type.getName()), cloneName)
                .build();
        }

        // The parent of the parsed path becomes the destination; the assert expects parsing to
        // have produced one.
        final Entity entity = (Entity) m_parseResult.getParent();

        assert entity != null;
        return entity;
    }

    @Override
    @NotNull
    public Entity getDestination() {
        assert m_destination != null;
        return m_destination;
    }

    @Override
    @Nullable
    public PathParseResult getPathResult() {
        // Returns null whenever initialize took the container branch, or before initialize has
        // run.
        return m_parseResult;
    }
}
