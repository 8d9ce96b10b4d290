/*
 * Creates or updates a note held by a container that is resolved from the project and release
 * names, and returns the note as the operation's result. validateArguments rejects blank required
 * names for each mode, and perform relies on those checks. perform resolves the note name, checks
 * that the note exists or not as the mode demands, and creates and attaches a note if needed. It
 * then applies the text, rename and project, and stores the note only if it is still transient.
 * Without a note name, a name is built from the start of the text plus a numbered " note" suffix,
 * repeated until no note with that name is found.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.dao.NoteFactory;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Note;
import com.ralvibex.domain.NoteContainer;
import com.ralvibex.domain.Project;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Apis(
    {
        @Api(
            description = "Creates a new note.",
            mode = CrudMode.CREATE
        ),
        @Api(
            description = "Modifies a note.",
            mode = CrudMode.UPDATE
        )
    }
)
@DslMapping(
    method = "note",
    description = "An api that allows to create or modify notes on an object."
)
@RestMappings(
    {
        @RestMapping(value = "/projects/{projectName}/releases/{releaseName}/notes", method = HttpMethod.POST),
        @RestMapping(value = "/projects/{projectName}/releases/{releaseName}/notes/{noteName}", method = HttpMethod.PUT)
    }
)
public class CreateOrModifyNoteOperation
    extends AbstractNoteOperation
    implements PrivilegeRequestProvider {

    private static final Log         log                = LogFactory.getLog(CreateOrModifyNoteOperation.class);
    // Number of leading characters of the note text kept as the base of a generated name; a
    // 50-character text keeps only characters 0 to 29.
    private static final int         NOTE_NAME_TRIM_SIZE = 30;
    // Matches a whole name ending in " note", a space and digits, and captures the digits; e.g.
    // "Build log note 4" captures "4".
    public static final @NonNls Pattern AUTO_GENERATED_NUMBER_PATTERN = Pattern.compile(".* note (\\d+)$");

    @Lazywired
    private Dao m_dao;

    @Lazywired
    private NoteFactory m_noteFactory;

    @Lazywired
    private ProjectFactory m_projectFactory;

    public CreateOrModifyNoteOperation() {
        super(CreateOrModifyNoteArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext context) throws InterruptedException {
        super.perform(context);
        final CreateOrModifyNoteArguments args      = (CreateOrModifyNoteArguments) context.getArguments();
        // loadContainer is inherited; the one container found here is used both to look up the
        // note and to attach a new one.
        final NoteContainer                container = loadContainer(context);
        // A blank noteName falls back to a name generated from the trimmed text; in UPDATE mode
        // validateArguments has already required noteName, so this only happens on create.
        final String                       noteName  = StringUtils.isBlank(args.getNoteName())
            ? generateDefaultNoteName(StringUtils.trimToEmpty(args.getNote()))
            : args.getNoteName();

        Note note = container.getNote(noteName);

        // Throws before anything is changed: in CREATE mode the name must be unused, in UPDATE
        // mode the note must exist.
        validateNote(container, noteName, note);

        // Reached with a null note only in CREATE mode; the new note is attached to the container
        // before its properties are set.
        if (note == null) {
            note = m_noteFactory.create(container, noteName);
            container.addNote(note);
        }

        updateNoteProperties(context, container, note);

        // Only a newly created note is still transient and needs an explicit store; an existing
        // note is not stored here.
        if (note.isTransient()) {
            m_dao.store(note);
        }

        context.setOutcome(new SuccessWithResult<>(note));
    }

    @Override
    public void validateArguments(@NotNull OperationContext context) throws InterruptedException {
        super.validateArguments(context);

        final CreateOrModifyNoteArguments args = (CreateOrModifyNoteArguments) context.getArguments();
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
        // Create needs note text and update needs the name of the note to change; the other field
        // may be blank in each mode.
        if ((getMode() == CrudMode.CREATE) && StringUtils.isBlank(args.getNote())) {
            throw EcException.code(ErrorCodes.MissingArgument)
                .location(context.getArgumentSource(ArgumentName.note))
                .message("Missing argument 'note'")
                .build();
        }
        if ((getMode() == CrudMode.UPDATE) && StringUtils.isBlank(args.getNoteName())) {
            throw EcException.code(ErrorCodes.MissingArgument)
                .location(context.getArgumentSource(ArgumentName.noteName))
                .message("Missing argument 'noteName'")
                .build();
        }
    }

    /**
     * @noinspection WeakerAccess
     */
    void updateNoteProperties(@NotNull OperationContext<CreateOrModifyNoteArguments, ?> context,
                              @NotNull NoteContainer container,
                              @NotNull Note note) throws InterruptedException {

        final CreateOrModifyNoteArguments args = context.getArguments();

        // A null text leaves the current text as it is, so an update can rename without resending
        // the text.
        if (args.getNote() != null) {
            note.setNote(args.getNote());
        }

        final String newName  = args.getNewName();
        final String noteName = args.getNoteName();
        if ((newName != null) && !StringUtil.equalsIgnoreCase(noteName, newName)) {
            final Note existingNote = container.getNote(newName);
            if (existingNote != null) {
                throw EcException.code(ErrorCodes.DuplicateNoteName)
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("Note name '%s' already exists", newName)
                    .build();

            }
            note.setName(newName);
        }

        // The project must exist, and the note takes the project's stored name rather than the
        // argument text.
        if (args.getProjectName() != null) {
            final Project project = m_projectFactory.findByName(args.getProjectName());
            if (project == null) {
                throw EcException.code(ErrorCodes.NoSuchProject)
                    .message("No such project '%s'", args.getProjectName())
                    .build();
            }
            note.setProjectName(project.getName());
        }
    }

    @NotNull
    private String generateDefaultNoteName(@NotNull @NonNls String note) throws InterruptedException {
        // StringUtils.substring clamps the end index, so a text shorter than 30 characters is kept
        // whole.
        String generatedNoteName = StringUtils.substring(note, 0, NOTE_NAME_TRIM_SIZE);

        boolean duplicateName = true;
        // Each pass adds or raises the suffix and asks the factory for a note with that name; e.g.
        // "Release prep" gives "Release prep note", then "Release prep note 2", "Release prep note
        // 3" until no note is found.
        while(duplicateName) {
            generatedNoteName = makeAutomaticNoteName(generatedNoteName);
            duplicateName = m_noteFactory.findByName(generatedNoteName) != null;
        }

        if (log.isTraceEnabled()) {
            log.trace("Auto generated note name: %s", generatedNoteName);
        }

        return generatedNoteName;
    }
	
    private String makeAutomaticNoteName(String name) {
        // A base that already ends in " note", such as "Meeting note", gets " 2" at once instead
        // of a second suffix.
        if (name.endsWith(" note")) {            
            // Start numbering after the " note" suffix.
            return name + " 2";
        }
        
        Matcher m = AUTO_GENERATED_NUMBER_PATTERN.matcher(name);
        if (m.matches()) {
            String snum = m.group(1);
            // The digits are parsed as an int, so a run of digits beyond int range makes parseInt
            // throw NumberFormatException.
            int num = Integer.parseInt(snum);    
            num++;
            // Only the trailing digits are replaced, so "X note 9" becomes "X note 10".
            return name.substring(0, name.length() - snum.length()) + Integer.toString(num);
        }
        
        // Any other name, including one with trailing digits but no " note" before them, gets "
        // note" appended.
        return name + " note";
    }

    private void validateNote(@NotNull NoteContainer noteContainer, @NotNull String noteName, @Nullable Note note)
        throws InterruptedException
    {
        if ((getMode() == CrudMode.CREATE) && (note != null)) {
            throw EcException.code(ErrorCodes.DuplicateNote)
                .message("Duplicate note '%s' in the container '%s'", noteName, noteContainer.getName())
                .build();
        }
        if ((getMode() == CrudMode.UPDATE) && (note == null)) {
            throw EcException.code(ErrorCodes.NoSuchNote)
                .message("No such note '%s' found in the container '%s'", noteName, noteContainer.getName())
                .build();
        }
    }

    @NotNull
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<CreateOrModifyNoteArguments, Note> context) throws InterruptedException {
        Note                 note      = null;
        // Creating needs only read on the container, while updating needs modify on the note
        // itself.
        final Privilege      privilege = (getMode() == CrudMode.CREATE) ? Privilege.read : Privilege.modify;
        final CreateOrModifyNoteArguments args      = context.getArguments();

        // The container is resolved again, apart from perform; if it is null the note stays null.
        final NoteContainer container = loadContainer(context);
        if (container != null) {
            assert args.getNoteName() != null;
            note = container.getNote(args.getNoteName());
        }

        final PrivilegeRequest request = (getMode() == CrudMode.CREATE)
            ? PrivilegeRequest.singleton(container, privilege)
            : PrivilegeRequest.singleton(note, privilege);

        return request;

    }

    @NotNull
    public PrivilegeRequest getPrivilegeRequest(@NotNull Context context) throws InterruptedException {
        // Casts the untyped Context to OperationContext, so any other Context type fails with
        // ClassCastException.
        return getPrivilegeRequest((OperationContext) context);
    }
}
