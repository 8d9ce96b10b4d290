/*
 * Handles DELETE on a release's deployer application: it loads the release, its deployer and the
 * application, looks up the link between them, and removes it from the deployer. Lookups go
 * through the inherited helpers.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Deployer;
import com.ralvibex.domain.DeployerApplication;
import com.ralvibex.domain.Release;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * The required privilege is modify on the Release, since the deployer application belongs to the
 * release's deployer.
 */
@Api(description = "Removes a deployer application")
@Permission(type = Release.class, privilege = Privilege.modify)
@RestMapping(value = "/projects/{projectName}/releases/{releaseName}/deployerApplications/{applicationName}",
             method = HttpMethod.DELETE,
             resource = "deployerApplication")
public class RemoveDeployerApplicationOperation
    extends AbstractDeployerApplicationOperation<DeployerApplicationArguments, Void> {

    private static final Log log = LogFactory.getLog(RemoveDeployerApplicationOperation.class);

    public RemoveDeployerApplicationOperation() {
        super(DeployerApplicationArguments.class);
        // UPDATE mode, because the release's deployer is modified rather than deleted.
        setMode(CrudMode.UPDATE);
    }

    @Override
    public void perform(@NotNull final OperationContext<DeployerApplicationArguments, Void> context)
        throws InterruptedException {
        super.perform(context);

        Release release = loadRelease(context);
        Deployer deployer = release.getDeployer();
        Application application = loadApplication(context);

        // The deployer is passed in before the null check below, so the lookup must cope with a
        // deployer that may be null.
        DeployerApplication deployerApplication = loadDeployerApplication(deployer, application);

        // The assert fires only when assertions are enabled; otherwise a release with no deployer
        // reaches the call below and throws NullPointerException.
        assert deployer != null;
        deployer.removeDeployerApplication(deployerApplication);

        context.setOutcome(new SuccessWithoutResult());
    }

    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
