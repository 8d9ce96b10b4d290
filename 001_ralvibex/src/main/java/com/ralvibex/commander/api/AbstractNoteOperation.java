package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.NoteFactory;
import com.ralvibex.domain.NoteContainer;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.Lazywired;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Abstract operation class for operations in the note entity category.
 */
abstract class AbstractNoteOperation<A extends NotesArguments, R> extends EntityCrudSupport<A, R> {
    @Lazywired
    protected NoteFactory m_noteFactory;

    /** Constructs a new AbstractNoteOperation. */
    protected AbstractNoteOperation(@NotNull Class<A> argClass) {
        // No entity type is registered for this operation category.
        super(argClass, new EntityType[0]);
    }

    /** Loads the release holding the notes, or returns null when no project and release are given. */
    protected NoteContainer loadContainer(@NotNull OperationContext<? extends NotesArguments, ?> context)
            throws InterruptedException {
        NoteContainer container = null;

        NotesArguments args = context.getArguments();
        // Both project and release name must be non-blank. If either is missing or blank, null is
        // returned without a lookup.
        if (StringUtils.isNotBlank(args.getProjectName()) && StringUtils.isNotBlank(args.getReleaseName())) {
            // The release is looked up under the named project.
            container = m_entityLocator.loadRequired(context,
                Type.release.specifier(Type.project.specifier(args.getProjectName()), args.getReleaseName()));
        }

        return container;
    }
}
