/*
 * Fetches one named note from a release within a project. validateArguments rejects a blank
 * projectName or releaseName before perform runs. perform loads the note container, looks up the
 * note by name, and throws NoSuchNote when it is absent. getPrivilegeRequest supplies the access
 * check separately, asking for read privilege on the entity the locator resolves for the context.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Note;
import com.ralvibex.domain.NoteContainer;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Get a note associated with an entity.", mode = CrudMode.READ)
@RestMapping("/projects/{projectName}/releases/{releaseName}/notes/{noteName}")
public class GetNoteOperation extends AbstractNoteOperation
        implements PrivilegeRequestProvider<OperationContext<NoteArguments, Note>> {

    @Lazywired
    private PermissionAspect m_permissionAspect;

    public GetNoteOperation() {
        super(NoteArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext context) throws InterruptedException {
        super.perform(context);
        final NoteContainer container = loadContainer(context);

        final NoteArguments args = (NoteArguments) context.getArguments();
        final Note result = container.getNote(args.getNoteName());

        // A missing note becomes a NoSuchNote error naming both the requested note and the
        // container it was looked up in.
        if (result == null) {
            throw EcException
                    .code(ErrorCodes.NoSuchNote)
                    .message("No such note '%s' found associated with the container '%s'.", args.getNoteName(),
                            container.getName())
                    .build();
        }
        context.setOutcome(new SuccessWithResult(result));
    }

    @Override
    public void validateArguments(@NotNull OperationContext context) throws InterruptedException {
        super.validateArguments(context);
        final NoteArguments args = (NoteArguments) context.getArguments();
        // isBlank treats null, empty and whitespace-only values alike as missing.
        if (StringUtils.isBlank(args.getProjectName())) {
            throw EcException
                    .code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.projectName))
                    .message("Missing argument 'projectName'")
                    .build();
        }
        if (StringUtils.isBlank(args.getReleaseName())) {
            throw EcException
                    .code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.releaseName))
                    .message("Missing argument 'releaseName'")
                    .build();
        }
    }

    @NotNull
    @Override
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<NoteArguments, Note> context) throws
            InterruptedException {
        // The request asks for read privilege on the single entity that the locator resolves
        // through its optional lookup for this context.
        PrivilegeRequest request = PrivilegeRequest
                .singleton(m_entityLocator.loadOptional(context), Privilege.read);

        return request;
    }
}
