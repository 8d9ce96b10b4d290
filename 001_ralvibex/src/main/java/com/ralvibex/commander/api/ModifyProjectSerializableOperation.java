package com.ralvibex.commander.api;

import com.ralvibex.domain.Project;
import com.ralvibex.operation.OperationContext;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Modifies a project whose tracked flag changes, in a serializable transaction of its own, so that
 * nothing is added to the project while the flag spreads to all it holds.
 */
public class ModifyProjectSerializableOperation extends CreateOrModifyProjectOperation {
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW, isolation = Isolation.SERIALIZABLE)
    public void perform(@NotNull OperationContext<CreateOrModifyProjectArguments, Project> context) throws InterruptedException {
        performInner(context, m_entityLocator.loadRequired(context), context.getArguments().isTracked());
    }
}
