/*
 * Serves a read-only request for the notes of a release inside a project, returning only the notes
 * the caller may read. validateArguments rejects a blank project or release name with a
 * MissingArgument error before any loading happens. perform then resolves the release through the
 * entity locator and pairs its note collection with a read-permission predicate from the
 * permission aspect. The filtered collection is stored as a success outcome on the operation
 * context.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.Note;
import com.ralvibex.domain.NoteContainer;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Get all Notes associated with an entity.", mode = CrudMode.READ)
@RestMapping(value = "/projects/{projectName}/releases/{releaseName}/notes", resource = "note")
public class GetNotesOperation extends EntityCrudSupport<NotesArguments, Collection<Note>> {
    /**
     * Supplies the read check that the predicate in perform runs for each note.
     */
    @Lazywired
    private PermissionAspect m_permissionAspect;

    public GetNotesOperation() {
        // Registers NotesArguments as the argument type and the containers reported by Type.note
        // with the base class, and fixes the mode to READ to match the Api annotation.
        super(NotesArguments.class, Type.note.getContainers());
        setMode(CrudMode.READ);
    }

    /**
     * Builds a release specifier nested under a project specifier and loads it with loadRequired.
     * For example, projectName "Alpha" and releaseName "R1" give release R1 whose parent is
     * project Alpha. When either name is blank the method returns null without touching the
     * locator.
     */
    private NoteContainer loadContainer(@NotNull OperationContext<? extends NotesArguments, ?> context) throws InterruptedException {
        NoteContainer container = null;
        NotesArguments args = context.getArguments();
        String projectName = args.getProjectName();
        String releaseName = args.getReleaseName();

        // Validate if project && release have non blank values
        if (StringUtils.isNotBlank(projectName) && StringUtils.isNotBlank(releaseName)) {
            container = m_entityLocator.loadRequired(context,
                    Type.release.specifier(
                            Type.project.specifier(projectName),
                            releaseName));
        }

        return container;
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<NotesArguments, Collection<Note>> context)
            throws InterruptedException {
        assert context != null;
        // The base class does its own work before the release is loaded.
        super.perform(context);

        NoteContainer container = loadContainer(context);

        // A null note collection becomes empty, so the filter below always has a collection to
        // wrap.
        Collection<Note> notes = CollectionUtil.nullToEmpty(container.getNotes());

        // Keep only the notes the caller may read
        Predicate<Note> allowedNotes =
                note -> m_permissionAspect.evaluate(context, Privilege.read, note).isAllowed();

        // Guava's Collections2.filter returns a live view rather than a copy, so each permission
        // check runs when the result is iterated, for example during serialization, not at this
        // line.
        context.setOutcome(new SuccessWithResult<>(Collections2.filter(notes, allowedNotes)));
    }

    @Override
    public void validateArguments(@NotNull OperationContext<NotesArguments, Collection<Note>> context)
            throws InterruptedException {
        assert context != null;
        // Call super for mandatory argument checks to work
        super.validateArguments(context);
        NotesArguments hookArguments = context.getArguments();

        // A null or blank name is rejected here.
        if (StringUtils.isBlank(hookArguments.getProjectName())) {
            // The project name is checked first, so when both names are blank only the projectName
            // error is reported. The error location points at wherever that argument was supplied.
            throw EcException.code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.projectName))
                    .message("Missing argument 'projectName'")
                    .build();
        }

        // This is reached only after projectName has passed, and it gives the same kind of error
        // for the release name.
        if (StringUtils.isBlank(hookArguments.getReleaseName())) {
            throw EcException.code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.releaseName))
                    .message("Missing argument 'releaseName'")
                    .build();
        }
    }
}
