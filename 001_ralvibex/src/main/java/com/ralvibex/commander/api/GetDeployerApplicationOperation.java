/*
 * Returns one application entry of a release's deployer, filled in for display. perform resolves
 * the application and the deployer from the request and finds the entry that joins them. It then
 * asks the deployer application factory for the head application and for validation errors, and
 * stores both on that entry. The entry is changed in place inside a read-only transaction and is
 * then returned as the outcome.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Deployer;
import com.ralvibex.domain.DeployerApplication;
import com.ralvibex.domain.DeployerValidationRule;
import com.ralvibex.domain.Release;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Get the application in the release by name",
        mode = CrudMode.READ
)
@Permission(type = Release.class, privilege = Privilege.read)
@RestMapping("/projects/{projectName}/releases/{releaseName}/deployerApplications/{applicationName}")
public class GetDeployerApplicationOperation extends AbstractDeployerApplicationOperation<DeployerApplicationArguments, DeployerApplication> {
    public GetDeployerApplicationOperation() {
        super(DeployerApplicationArguments.class);
        setMode(CrudMode.READ);
    }


    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<DeployerApplicationArguments, DeployerApplication> context) throws InterruptedException {
        super.perform(context);

        Application application = loadApplication(context);
        Deployer deployer = loadDeployer(context);
        DeployerApplication deployerApplication = loadDeployerApplication(deployer, application);


        // The head application is stored exactly as the factory returns it, including null.
        Application headApplication = m_deployerApplicationFactory.getHeadApplication(deployerApplication);
        deployerApplication.setHeadApplication(headApplication);
        // Validation runs after the head is stored, so the factory validates the entry with its
        // head application already attached.
        final Collection<DeployerValidationRule.ValidationError> validationErrors = m_deployerApplicationFactory.validate(deployerApplication);
        deployerApplication.setValidationErrors(validationErrors);

        context.setOutcome(new SuccessWithResult(deployerApplication));
    }


    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
