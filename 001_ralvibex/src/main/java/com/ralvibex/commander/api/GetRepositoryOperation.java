/*
 * Reads one artifact repository named in the URL path. The Permission annotation declares the read
 * privilege on Repository. perform runs the base step, then loads the entity through the inherited
 * entity locator and wraps it in a success outcome rendered with the Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Repository;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * Returns the artifact repository with the given name.
 */
@Api(
        description = "Retrieve an artifact repository by name.",
        mode = CrudMode.READ
)
@Permission(privilege = Privilege.read, type = Repository.class)
@RestMapping("/repositories/{repositoryName}")
public class GetRepositoryOperation
        extends AbstractRepositoryOperation<RepositoryArguments, Repository> {
    //~ Constructors -----------------------------------------------------------

    public GetRepositoryOperation() {
        super(RepositoryArguments.class);
        setMode(CrudMode.READ);
    }

    //~ Methods ----------------------------------------------------------------

    @Override
    @Transactional(readOnly = true)
    public void perform(
            @NotNull OperationContext<RepositoryArguments, Repository> context)
            throws InterruptedException {
        super.perform(context);
        // The locator resolves the repository from the context's arguments. The load runs inside
        // the read-only transaction declared on perform.
        Repository repository = m_entityLocator.loadRequired(context);
        context.setOutcome(new SuccessWithResult(repository,
                    InfosetViews.Details.class));
    }
}
