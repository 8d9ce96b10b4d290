/*
 * Creates a deployer under its container, or returns an existing one when it is being modified.
 * perform lets the base class run and then tries to load the deployer named by the context. When
 * none is found, it loads the required parent container from the parent of the entity specifier,
 * and the factory creates a deployer with the name from the arguments. Only a deployer still
 * marked transient is stored through the DAO, so a loaded deployer is returned without a store
 * call.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ActualParameterFactory;
import com.ralvibex.commander.dao.DeployerFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Deployer;
import com.ralvibex.domain.DeployerContainer;
import com.ralvibex.domain.Project;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;

@Apis({
        @Api(description = "Creates a new Deployer for a project or a release.",
             hidden = Hidden.internal,
             mode = CrudMode.CREATE),
        @Api(description = "Modifies an existing deployer.",
             hidden = Hidden.internal,
             mode = CrudMode.UPDATE)
})
@DslMapping(method = "deployer", positionalArguments = "deployerName")
@Permissions({
        @Permission(modes = CrudMode.CREATE,
                    privilege = Privilege.modify,
                    type = Project.class
        ),
        @Permission(modes = CrudMode.UPDATE,
                    privilege = Privilege.modify,
                    type = Deployer.class
        )
})
@RestMappings({
        @RestMapping(value = "/projects/{projectName}/deployers",
                     method = HttpMethod.POST),
        @RestMapping(value = "/projects/{projectName}/deployers/{deployerName}",
                     method = HttpMethod.PUT
        )
})
public class CreateOrModifyDeployerOperation
        extends AbstractDeployerOperation<CreateOrModifyDeployerArguments, Deployer> {

    @Lazywired
    private ActualParameterFactory m_actualParameterFactory;

    @Lazywired
    private Dao m_dao;

    @Lazywired
    private DeployerFactory m_deployerFactory;


    public CreateOrModifyDeployerOperation() {
        super(CreateOrModifyDeployerArguments.class, Type.deployer);
    }

    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyDeployerArguments, Deployer> context)
            throws InterruptedException
    {

        super.perform(context);

        CreateOrModifyDeployerArguments args = context.getArguments();

        // A null result means no deployer matches the context's specifier, which is the create
        // path.
        Deployer deployer = m_entityLocator.load(context);
        if (deployer == null) {
            EntitySpecifier specifier = context.getEntitySpecifier();
            // The container is found through the parent of this specifier, so the specifier must
            // be present whenever the deployer is missing.
            assert (specifier != null);
            // loadRequired is used because a new deployer cannot be created without its container.
            DeployerContainer deployerContainer = m_entityLocator.loadRequired(
                    context,
                    m_entityLocator.getParentSpecifier(context, specifier)
            );
            deployer = m_deployerFactory.create(deployerContainer, args.getDeployerName());
        }

        // A newly created deployer stays transient until this store call, while an existing
        // deployer skips it.
        if (deployer.isTransient()) {
            m_dao.store(deployer);
        }

        // The deployer is the operation's result, whether it was just created or already existed.
        context.setOutcome(new SuccessWithResult(deployer));
    }

    // Returns the base class label unchanged.
    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
