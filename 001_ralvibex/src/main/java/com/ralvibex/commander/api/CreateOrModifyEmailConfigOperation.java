/*
 * Creates or modifies an email configuration, and the CrudMode picks which. The annotations tie
 * create to POST /emailConfigurations, with the modify privilege on the emailConfigs system
 * object. They tie update to PUT /emailConfigurations/{configName}, with the modify privilege on
 * the EmailConfig itself. validateArguments runs the create-only checks before the shared checks.
 * perform loads the named config or builds a new one, then applies rename, description and the
 * remaining fields, and returns the config as the outcome.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.EmailHelperImpl;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.EmailConfig;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;

@Apis(
        value = {
                @Api(
                        description = "Creates a new email configuration.",
                        mode = CrudMode.CREATE
                ),
                @Api(
                        description = "Modifies an existing email configuration.",
                        mode = CrudMode.UPDATE
                )
        }
)
@DslMapping(
        method = "emailConfig",
        positionalArguments = {"configName"}
)
@Permissions(
        value = {
                @Permission(
                        modes = {CrudMode.CREATE},
                        privilege = Privilege.modify,
                        type = SystemObject.class,
                        systemType = "emailConfigs"
                ),
                @Permission(
                        modes = {CrudMode.UPDATE},
                        privilege = Privilege.modify,
                        type = EmailConfig.class
                )
        }
)
@RestMappings(
        value = {
                @RestMapping(
                        value = "/emailConfigurations",
                        method = HttpMethod.POST
                ),
                @RestMapping(
                        value = "/emailConfigurations/{configName}",
                        method = HttpMethod.PUT
                )
        }
)
public class CreateOrModifyEmailConfigOperation extends AbstractEmailConfigOperation<CreateOrModifyEmailConfigArguments, EmailConfig> {
    // Passes the argument interface and the emailConfig type to the shared base, which perform and
    // validateArguments rely on through their super calls.
    public CreateOrModifyEmailConfigOperation() {
        super(CreateOrModifyEmailConfigArguments.class, Type.emailConfig);
    }

    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyEmailConfigArguments, EmailConfig> context) throws InterruptedException {
        // The base perform runs first, so its work happens before the config is loaded here.
        super.perform(context);
        CreateOrModifyEmailConfigArguments args = context.getArguments();

        String name = args.getConfigName();
        String hostName = args.getMailHost();
        String from = args.getMailFrom();

        // A null result is handled as the create case below, so the rest of perform works on a
        // config in both modes.
        EmailConfig config = m_entityLocator.load(context);

        if (config == null) {
            // These are only assertions, so with assertions disabled null sender or host values
            // reach the factory unchecked.
            assert null != from;
            assert null != hostName;

            config = m_emailConfigFactory.create(name, from, hostName);
        }

        String newName = args.getNewName();
        // An empty or null new name leaves the name unchanged, so clearing the name is not
        // possible through this argument.
        if (!StringUtil.isEmpty(newName)) {
            assert null != newName;

            m_emailConfigFactory.rename(context, config, newName);
        }

        String description = args.getDescription();
        // Only null means "leave unchanged": an empty string is applied and replaces the existing
        // description.
        if (description != null) {
            config.setDescription(description);
        }

        // Copies the remaining arguments onto the config after the rename and description steps.
        EmailHelperImpl.updateEmailConfig(config, args);

        context.setOutcome(new SuccessWithResult(config));
    }

    @Override
    public void validateArguments(@NotNull OperationContext<CreateOrModifyEmailConfigArguments, EmailConfig> context) throws InterruptedException {
        super.validateArguments(context);

        CreateOrModifyEmailConfigArguments args = context.getArguments();

        CrudMode mode = getMode();
        // The create-only checks run solely in CREATE mode, while the shared checks below run for
        // both modes.
        if (mode == CrudMode.CREATE) {
            validateCreateEmailConfigArguments(context, args);
        }


        validateEmailConfigArguments(context, args);
    }
}
