package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.domain.Project;
import com.ralvibex.infoset.ExportHelper;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * Get details of the requested project.
 */
@RestMapping("/projects/{projectName}")
@Api(description = "Find a project by name.", mode = CrudMode.READ)
@Permission(privilege = Privilege.read, type = Project.class)
public class GetProjectOperation
        extends AbstractProjectOperation<ProjectArguments, Project> {

    @Lazywired
    private ExportHelper m_exportHelper;

    public GetProjectOperation() {
        super(ProjectArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<ProjectArguments, Project> context) throws InterruptedException {
        // Base processing runs before the project is loaded from the arguments.
        super.perform(context);
        Project project = m_entityLocator.loadRequired(context);

        context.setOutcome(new SuccessWithResult(project, InfosetViews.Details.class));
    }

    /**
     * Delegates to the base label unchanged.
     */
    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
