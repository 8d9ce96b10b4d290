/*
 * Creates a procedure under a project or updates an existing one through a single perform path. It
 * tries to load the addressed procedure and, when none is found, creates it in the parent project;
 * it then applies an optional rename, copies the supplied properties, and stores the procedure
 * only if it has not been persisted yet. Validation adds a time-limit check to the base class's
 * checks, and getLabel narrows the inherited label to a value that is never null.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.TimeLimitUnits;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;

@DslMapping(
      method = "procedure",
      positionalArguments = "procedureName",
      children = {"step", "formalParameter"}
)

@Permissions({
      @com.ralvibex.security.Permission(
            privilege = Privilege.modify,
            type = Project.class,
            modes = {CrudMode.CREATE}
      ),
      @com.ralvibex.security.Permission(
            privilege = Privilege.modify,
            type = Procedure.class,
            modes = {CrudMode.UPDATE}
      )})

@RestMappings({
      @RestMapping(
            method = HttpMethod.POST,
            value = "/projects/{projectName}/procedures"
      ),
      @RestMapping(
            method = HttpMethod.PUT,
            value = "/projects/{projectName}/procedures/{procedureName}"
      ) })
@Apis({
      @Api(
            mode = CrudMode.CREATE,
            description = "Creates a new procedure for a project."
      ),
      @Api(
            mode = CrudMode.UPDATE,
            description = "Modifies an existing procedure."
      )
})
public class CreateOrModifyProcedureOperation
      extends AbstractProcedureOperation<CreateOrModifyProcedureArguments, Procedure> {

    // Used only to store a newly created procedure; a loaded procedure is not stored again here.
    @Lazywired
    private Dao m_dao;

    public CreateOrModifyProcedureOperation() {
        super(CreateOrModifyProcedureArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyProcedureArguments, Procedure> context)
          throws InterruptedException {
        super.perform(context);

        CreateOrModifyProcedureArguments args = context.getArguments();
        // load rather than loadRequired: a null result means the procedure does not exist yet.
        // Creation is decided by this lookup, not by getMode().
        Procedure procedure = m_entityLocator.load(context);

        if (procedure == null) {
            EntitySpecifier specifier = context.getEntitySpecifier();
            assert specifier != null;
            // The project is taken as the parent of the procedure's own specifier, so it comes
            // from the same path the procedure was addressed by.
            EntitySpecifier projectSpec = m_entityLocator.getParentSpecifier(context, specifier);
            Project project = m_entityLocator.loadRequired(context, projectSpec);

            // m_procedureFactory comes from the base class; the new procedure gets the name from
            // the procedureName argument.
            procedure = m_procedureFactory.create(project, args.getProcedureName());
        }

        String newName = args.getNewName();
        // Both null and empty new names skip the rename; the rename goes through the factory with
        // the context.
        if (!StringUtil.isEmpty(newName)) {
            assert newName != null;
            m_procedureFactory.rename(context, procedure, newName);
        }

        // Properties are applied after any rename, to the same procedure object.
        setProcedureProperties(context, procedure);

        // Only a procedure that has not been persisted, that is one just made by the factory
        // above, needs an explicit store.
        if (procedure.isTransient()) {
            m_dao.store(procedure);
        }

        context.setOutcome(new SuccessWithResult(procedure));

    }

    @Override
    public void validateArguments(@NotNull OperationContext<CreateOrModifyProcedureArguments, Procedure> context)
            throws InterruptedException {
        super.validateArguments(context);
        // The time-limit check runs after the base validation, against the same arguments.
        TimeLimitHelper.validateTimeLimit(context, context.getArguments());
    }

    // Copies each supplied argument onto the procedure. A null argument leaves the property
    // unchanged, while any non-null value, even an empty string, overwrites it.
    private void setProcedureProperties(OperationContext<CreateOrModifyProcedureArguments, ?> context,
                                        Procedure procedure)
            throws InterruptedException {
        CreateOrModifyProcedureArguments args = context.getArguments();

        String description = args.getDescription();
        if (description != null) {
            procedure.setDescription(description);
        }

        String resourceName = args.getResourceName();
        if (resourceName != null) {
            procedure.setResourceName(resourceName);
        }

        String credentialName = args.getCredentialName();
        if (credentialName != null) {
            // The credential is not set directly; it goes through the base class's impersonation
            // handling, which also receives the context.
            handleImpersonationCredential(context, credentialName, procedure);
        }

        String workspaceName = args.getWorkspaceName();
        if (workspaceName != null) {
            procedure.setWorkspaceName(workspaceName);
        }

        String jobNameTemplate = args.getJobNameTemplate();
        if (jobNameTemplate != null) {
            procedure.setJobNameTemplate(jobNameTemplate);
        }

        String timeLimit = args.getTimeLimit();
        TimeLimitUnits timeLimitUnits = args.getTimeLimitUnits();

        // Limit and units are applied independently, so a request may change either one without
        // the other.
        if (timeLimit != null) {
            procedure.setTimeLimit(timeLimit);
        }

        if (timeLimitUnits != null) {
            procedure.setTimeLimitUnits(timeLimitUnits);
        }
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        // The inherited label may be null; this override throws IllegalStateException in that
        // case, so callers relying on @NotNull never see null.
        String label = super.getLabel(context);
        if (label == null) {
            throw new IllegalStateException(
                  String.format(
                        "@NotNull method %s.%s must not return null",
                        "com/ralvibex/commander/api/CreateOrModifyProcedureOperation", "getLabel"
                  )
            );
        } else {
            return label;
        }
    }
}
