/*
 * Lists all procedures of one project for a read request. The entity this operation locates is the
 * procedure's container rather than a procedure, so perform loads a Project. It then asks the
 * lazily injected project factory for that project's procedures. The rows are copied out of the
 * iterator inside try-with-resources, and the list is returned with the Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.Project;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve all procedures in a project.", mode = CrudMode.READ)
@RestMapping(value = "/projects/{projectName}/procedures", resource = "procedure")
public class GetProceduresOperation extends EntityCrudSupport<ProjectArguments, Collection<Procedure>> {

    @Lazywired
    private ProjectFactory m_projectFactory;

    public GetProceduresOperation() {
        // Passing the procedure type's containers makes the inherited locator resolve the
        // enclosing entity, which perform reads as a Project.
        super(ProjectArguments.class, Type.procedure.getContainers());
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<ProjectArguments, Collection<Procedure>> context)
            throws InterruptedException {
        super.perform(context);
        final Project project = m_entityLocator.loadRequired(context);
        Collection<Procedure> result = new ArrayList<>();
        // The iterator is closed when the block exits, so all rows are copied into the list first.
        try (ResultsIterator<Procedure> procedures = m_projectFactory.findProcedures(context, project)) {
            for (Procedure procedure : procedures) {
                result.add(procedure);
            }
        }
        // The Details view is attached to the outcome here rather than to a query, because the
        // rows come from the project factory.
        context.setOutcome(new SuccessWithResult(result, InfosetViews.Details.class));
    }
}
