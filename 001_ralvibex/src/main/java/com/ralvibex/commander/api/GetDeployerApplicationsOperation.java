/*
 * Lists every application entry of a release's deployer and fills each one with its head
 * application and validation errors before returning the list. perform loads the deployer from the
 * request, and when there is none the result is an empty list. Each entry is changed in place
 * inside a stream forEach, so the returned objects carry the computed data.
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
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Gets all the applications in the release",
        mode = CrudMode.READ
)
@Permission(type = Release.class, privilege = Privilege.read)
@RestMapping(value = "/projects/{projectName}/releases/{releaseName}", resource = "deployerApplication")
public class GetDeployerApplicationsOperation extends AbstractDeployerApplicationOperation<GetDeployerApplicationsArguments, Collection<DeployerApplication>> {
    public GetDeployerApplicationsOperation() {
        super(GetDeployerApplicationsArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GetDeployerApplicationsArguments, Collection<DeployerApplication>> context) throws InterruptedException {
        super.perform(context);

        // Starts as an empty list, so a release without a deployer still gives a successful, empty
        // result.
        Collection<DeployerApplication> deployerApplications = new ArrayList<>();
        Deployer deployer = loadDeployer(context);
        if (deployer != null) {
            // nullToEmpty handles a deployer whose application collection is null, which leaves
            // nothing to iterate.
            deployerApplications = CollectionUtil.nullToEmpty(deployer.getDeployerApplications());

            deployerApplications.stream().forEach(deployerApplication -> {
                Application application = m_deployerApplicationFactory.getHeadApplication(deployerApplication);
                // A null head application is not stored, so that entry keeps whatever head it
                // already had.
                if (application != null) {
                    deployerApplication.setHeadApplication(application);
                }

                // Validation runs for each entry, whether or not a head application was found.
                final Collection<DeployerValidationRule.ValidationError> validationErrors = m_deployerApplicationFactory.validate(deployerApplication);
                deployerApplication.setValidationErrors(validationErrors);
            });
        }

        context.setOutcome(new SuccessWithResult(deployerApplications));
    }


    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
