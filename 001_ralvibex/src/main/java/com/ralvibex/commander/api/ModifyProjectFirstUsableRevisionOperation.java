package com.ralvibex.commander.api;

import com.ralvibex.domain.Project;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Sets the revision from which a project's change history can be used, and its tracked flag when
 * given, in a transaction of its own that commits before the caller goes on.
 */
public class ModifyProjectFirstUsableRevisionOperation
        extends AbstractProjectOperation<ModifyProjectFirstUsableRevisionArguments, Project> {
    public ModifyProjectFirstUsableRevisionOperation() {
        super(ModifyProjectFirstUsableRevisionArguments.class);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void perform(@NotNull OperationContext<ModifyProjectFirstUsableRevisionArguments, Project> context)
            throws InterruptedException {
        super.perform(context);
        ModifyProjectFirstUsableRevisionArguments args = context.getArguments();
        Project project = m_entityLocator.loadRequired(context);
        project.setFirstUsableRevision(args.getFirstUsableRevision());
        if (args.getTracked() != null) {
            project.setTracked(args.getTracked());
        }
        context.setOutcome(new SuccessWithResult<>(project));
    }
}
