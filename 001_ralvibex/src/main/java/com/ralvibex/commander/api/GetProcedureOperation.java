/*
 * Serves a read request for one procedure addressed by project name and procedure name. perform
 * applies the base-class steps, then loads the procedure through the inherited entity locator and
 * returns it as the successful outcome.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Procedure;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * Finds a procedure by name.
 */
@Api(description = "Find a procedure by name.", mode = CrudMode.READ)
@Permission(privilege = Privilege.read, type = Procedure.class)
@RestMapping("/projects/{projectName}/procedures/{procedureName}")
public class GetProcedureOperation extends AbstractProcedureOperation<ProcedureArguments, Procedure> {

    public GetProcedureOperation() {
        super(ProcedureArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<ProcedureArguments, Procedure> context) throws InterruptedException {
        super.perform(context);

        final Procedure procedure = m_entityLocator.loadRequired(context);
        context.setOutcome(new SuccessWithResult(procedure));
    }

    /**
     * Returns the parent label unchanged; the override adds no behaviour of its own.
     */
    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
