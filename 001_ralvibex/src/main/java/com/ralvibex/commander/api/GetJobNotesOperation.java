/*
 * Follows a job to its flow runtime state, from there to the release of that flow runtime, and
 * returns that release's notes after a read check on each one. A job with no flow runtime state,
 * or a runtime with no release, yields an empty collection, not an error. All of it runs in a
 * read-only transaction.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.FlowRuntimeFactory;
import com.ralvibex.domain.FlowRuntimeState;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.Note;
import com.ralvibex.domain.Release;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;

import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * The notes of a job: those of the release whose pipeline's run started it, as getNotes gives a
 * release's; those the caller may not read are left out.
 */
@Api(description = "Retrieve the notes of the release a job ran for.", mode = CrudMode.READ)
@Permission(privilege = Privilege.read, type = Job.class)
@RestMapping(value = "/jobs/{jobId}/notes", resource = "note")
public class GetJobNotesOperation extends EntityCrudSupport<JobArguments, Collection<Note>> {
    @Lazywired
    private PermissionAspect m_permissionAspect;
    @Lazywired
    private FlowRuntimeFactory m_flowRuntimeFactory;

    public GetJobNotesOperation() {
        super(JobArguments.class, Type.job);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<JobArguments, Collection<Note>> context) throws InterruptedException {
        super.perform(context);
        Job job = m_entityLocator.loadRequired(context);
        FlowRuntimeState state = job.getFlowRuntimeState();
        // A null state skips the release lookup, and findRelease itself may return null; both
        // cases are caught by the check below.
        Release release = state == null ? null : m_flowRuntimeFactory.findRelease(state.getFlowRuntime());
        // An ArrayList keeps the notes in the order release.getNotes() returns them.
        Collection<Note> notes = new ArrayList<>();
        if (release != null) {
            for (Note note : release.getNotes()) {
                // Each note is checked on its own with the caller's context; a denied note is left
                // out and the request does not fail.
                if (m_permissionAspect.evaluate(context, Privilege.read, note).isAllowed()) {
                    notes.add(note);
                }
            }
        }
        context.setOutcome(new SuccessWithResult<>(notes));
    }
}
