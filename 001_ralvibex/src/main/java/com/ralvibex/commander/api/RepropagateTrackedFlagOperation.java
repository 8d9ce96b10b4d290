/*
 * Reapplies a project's tracked flag by running the change tracking helper's enable or disable
 * path, then hands follow-up validation to a shared handler on the project create-or-modify
 * operation. perform runs in its own new transaction and reports true when it completes; post runs
 * the validation handler before the base class post.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.database.DatabaseConfiguration;
import com.ralvibex.domain.ChangeTrackingHelper;
import com.ralvibex.domain.Project;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class RepropagateTrackedFlagOperation extends AbstractProjectOperation<ProjectArguments, Boolean> {

    @Lazywired
    private ChangeTrackingHelper m_changeTrackingHelper;

    @Lazywired
    private Operation<CreateOrModifyProjectArguments, ?> m_modifyProjectSerializableOperation;

    @Lazywired
    private Operation<ModifyProjectFirstUsableRevisionArguments, ?> m_modifyProjectFirstUsableRevisionOperation;

    @Lazywired
    private DatabaseConfiguration m_databaseConfiguration;

    @Lazywired
    private Operation<ProjectArguments, ?> m_repropagateTrackedFlagOperation;

    @Lazywired
    private Operation<ProjectArguments, ?> m_validateProjectTrackedFlagPropagationSerializableOperation;

    public RepropagateTrackedFlagOperation() {
        super(ProjectArguments.class);
    }

    /**
     * REQUIRES_NEW makes Spring suspend any caller transaction and commit or roll back this work
     * separately.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void perform(@NotNull final OperationContext<ProjectArguments, Boolean> context) throws InterruptedException {
        super.perform(context);
        final Project project = m_entityLocator.loadRequired(context);
        // The current flag picks the branch: tracked projects go through the enabling path and
        // untracked ones through the disabling path, both with true as the second argument.
        if (project.isTracked()) {
            m_changeTrackingHelper.handleAuditingEnabled(project, true);
        } else {
            m_changeTrackingHelper.handleAuditingDisabled(project, true);
        }

        context.setOutcome(new SuccessWithResult<Boolean>(true));
    }

    @Override
    public void post(@NotNull OperationContext<ProjectArguments, Boolean> context) throws InterruptedException {
        // Passes this operation's database configuration, context factory and three injected
        // operations to the shared handler, which runs before the base class post.
        CreateOrModifyProjectOperation.handleTrackedFlagValidationRequired(
                context,
                m_databaseConfiguration,
                m_contextFactory,
                m_modifyProjectFirstUsableRevisionOperation,
                m_repropagateTrackedFlagOperation,
                m_validateProjectTrackedFlagPropagationSerializableOperation);
        super.post(context);
    }

    @Override
    @NotNull
    public String getLabel(@NotNull final OperationContext context) {
        return super.getLabel(context);
    }
}
