/*
 * Deletes a project either at once or by marking it and leaving the removal to a background
 * deleter. perform loads the project optionally, so a project that does not exist still ends in
 * success. In the foreground case the project factory deletes the project immediately. Otherwise
 * the project is flagged deleted, and two context properties record that the deleter should be
 * woken and which project id to wait on. post reads those properties, triggers the deleter and
 * waits, bounded by the context timeout, until the factory reports the deletion complete.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;
import com.ralvibex.util.Triggerable;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

@Api(description = "Deletes a project, including all procedures and procedure steps.",
     mode = CrudMode.DELETE)
@Permission(privilege = Privilege.modify, type = SystemObject.class, systemType = "projects")
@RestMapping(value = "/projects/{projectName}", method = HttpMethod.DELETE)
public class DeleteProjectOperation
        extends AbstractProjectOperation<DeleteProjectArguments, Void> {

    private static final Log log = LogFactory.getLog(DeleteProjectOperation.class);

    @Lazywired
    private Triggerable m_backgroundDeleter;

    public DeleteProjectOperation() {
        super(DeleteProjectArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<DeleteProjectArguments, Void> context) throws InterruptedException {
        super.perform(context);

        Project project = m_entityLocator.loadOptional(context);
        boolean foreground = ConvertUtil.unbox(context.getArguments().isForeground());

        if (project != null) {
            if (foreground) {
                m_projectFactory.delete(project);
            }
            else {
                // These properties are the only link between perform and post; without them post
                // would neither trigger the deleter nor know which id to wait for.
                context.setProperty(ArgumentName.wakeupBackgroundDeleter, true);
                context.setProperty(ArgumentName.projectId, project.getId());

                // An already marked project is not marked again, but the properties above are
                // still set, so a repeated call still wakes the deleter and waits.
                if (!project.isMarkedForDelete()) {
                    if (log.isDebugEnabled()) {
                        log.debug("Marking project '%s' for deletion", project.getName());
                    }
                    project.setDeleted((byte) 1);
                }
            }
        }

        context.setOutcome(new SuccessWithoutResult());
    }

    /**
     * Triggers the background deleter and waits for it to complete when the project
     * was marked for background deletion.
     */
    @Override
    public void post(@NotNull OperationContext<DeleteProjectArguments, Void> context) throws InterruptedException {
        super.post(context);
        // This property is set only on the background path for an existing project.
        if (ConvertUtil.unbox(context.<Boolean>getProperty(ArgumentName.wakeupBackgroundDeleter))) {
            m_backgroundDeleter.trigger();
            UUID projectId = context.getProperty(ArgumentName.projectId);
            // projectId is always stored together with the wakeup flag in perform, so it is
            // present whenever this branch runs.
            assert projectId != null;
            m_projectFactory.waitForDeleteToComplete(context.getTimeout(), projectId);
        }
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
