/*
 * Deletes a named note from the container returned by the base class's loadContainer; the REST
 * path ties that container to a project and a release. validateArguments rejects a blank note,
 * project or release name with a MissingArgument error. perform treats a note that is not present
 * as already deleted and still reports success. getPrivilegeRequest asks for modify privilege on
 * the note itself, and passes null when the container or the note cannot be found.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Note;
import com.ralvibex.domain.NoteContainer;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Represents the operation for deleting a note.
 */

@Api(
    description = "Deletes a note associated with an entity.",
    mode = CrudMode.DELETE
)
@Permission(
    privilege = Privilege.modify,
    type = Note.class
)
@RestMapping(
    value = "/projects/{projectName}/releases/{releaseName}/notes/{noteName}",
    method = HttpMethod.DELETE
)
@SuppressWarnings({"unused"})
public class DeleteNoteOperation extends AbstractNoteOperation<NoteArguments, Void>
        implements PrivilegeRequestProvider<OperationContext<NoteArguments, Void>> {

    public DeleteNoteOperation() {
        super(NoteArguments.class);
        setMode(CrudMode.DELETE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void perform(@NotNull OperationContext<NoteArguments, Void> context) throws InterruptedException {
        super.perform(context);
        NoteArguments args = context.getArguments();

        // now delete the note
        NoteContainer container = loadContainer(context);
        // The assert leans on validateArguments rejecting a blank note name; with assertions
        // disabled it checks nothing.
        assert args.getNoteName() != null;
        Note note = container.getNote(args.getNoteName());
        // A missing note is skipped rather than reported, so repeating the delete still succeeds.
        if (note != null) {
            container.removeNote(note);
        }

        context.setOutcome(new SuccessWithoutResult());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validateArguments(@NotNull OperationContext<NoteArguments, Void> context) throws InterruptedException {
        super.validateArguments(context);
        NoteArguments args = context.getArguments();

        // The checks run in the order note, project, release, so only the first blank name is
        // reported. isBlank also rejects names made only of whitespace.
        if (StringUtils.isBlank(args.getNoteName())) {
            throw EcException.code(ErrorCodes.MissingArgument)
                .location(context.getArgumentSource(ArgumentName.noteName))
                .message("Missing argument 'noteName'")
                .build();
        }

        if (StringUtils.isBlank(args.getProjectName())) {
            throw EcException.code(ErrorCodes.MissingArgument)
                .location(context.getArgumentSource(ArgumentName.projectName))
                .message("Missing argument 'projectName'")
                .build();
        }

        if (StringUtils.isBlank(args.getReleaseName())) {
            throw EcException.code(ErrorCodes.MissingArgument)
                .location(context.getArgumentSource(ArgumentName.releaseName))
                .message("Missing argument 'releaseName'")
                .build();
        }
    }

    @NotNull
    @Override
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<NoteArguments, Void> context)
            throws InterruptedException {
        // note stays null when the container is not found, and that null is passed to
        // PrivilegeRequest.singleton as is.
        Note note = null;
        NoteArguments args = context.getArguments();
        NoteContainer container = loadContainer(context);
        if (container != null) {
            assert args.getNoteName() != null;
            note = container.getNote(args.getNoteName());
        }

        return PrivilegeRequest.singleton(note, Privilege.modify);
    }
}
