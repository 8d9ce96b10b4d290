package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.domain.DirectoryProviderEntity;
import com.ralvibex.domain.DirectoryType;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.lock.LockRequirement;
import com.ralvibex.lock.LockType;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.DirectoryManager;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.util.Triggerable;

import org.jetbrains.annotations.NotNull;

/**
 * The CreateOrModifyDirectoryProviderOperation class creates a new LDAP or ActiveDirectory directory
 * provider that is used for authenticating and authorizing users and groups for system access.
 * We can also use the operation to modify an existing directory provider configuration.
 */
@Apis({
        @Api(description = "Creates a new LDAP directory provider.", mode = CrudMode.CREATE),
        @Api(description = "Modifies an existing LDAP directory provider.", mode = CrudMode.UPDATE)
})
@DslMapping(method = "directoryProvider", positionalArguments = "providerName",
            description = "Contains information about the configuration used to communicate with an external directory"
                    + " service (LDAP or ActiveDirectory)."
)
@LockRequirement(name = "directoryManager", type = LockType.write)
@Permission(privilege = Privilege.modify, modes = {CrudMode.CREATE, CrudMode.UPDATE}, type = SystemObject.class, systemType = "directory")
@RestMappings({
        @RestMapping(value = "/directoryProviders", method = HttpMethod.POST),
        @RestMapping(value = "/directoryProviders/{providerName}", method = HttpMethod.PUT)
})
public class CreateOrModifyDirectoryProviderOperation
        extends AbstractDirectoryProviderOperation<CreateOrModifyDirectoryProviderArguments,
                                                        DirectoryProviderEntity> {

    @SuppressWarnings("unused")
    public CreateOrModifyDirectoryProviderOperation() {
        super(CreateOrModifyDirectoryProviderArguments.class);
    }

    /**
     * Performs the creation or modification of a directory provider entity.
     *
     * @param context
     *     the context of the operation.
     * @throws InterruptedException
     *     if the operation is interrupted.
     */
    @Override
    public void perform(
            @NotNull OperationContext<CreateOrModifyDirectoryProviderArguments,
                    DirectoryProviderEntity> context
    )
            throws InterruptedException
    {
        super.perform(context);

        CreateOrModifyDirectoryProviderArguments args = context.getArguments();

        DirectoryType directoryType = args.getProviderType();
        // validateArguments rejects a missing type on create, so this default only applies when an
        // update omits providerType.
        if (directoryType == null) {
            // Default the directory type.
            directoryType = DirectoryType.activedirectory;
        }

        DirectoryProviderEntity directoryProvider = m_entityLocator.load(context);
        // When no provider is found, a new one is created with the type chosen above.
        if (directoryProvider == null) {
            directoryProvider = m_directoryProviderFactory.create(args.getProviderName(), directoryType);
        }

        // Update the name if we wanted to rename an entity
        String newName = args.getNewName();
        // The rename runs before the other properties are set. An empty or missing newName keeps
        // the current name.
        if (!StringUtil.isEmpty(newName)) {
            assert newName != null;
            m_directoryProviderFactory.rename(context, directoryProvider, newName);
        }

        CrudMode mode = getMode();

        // Update the entity.
        m_directoryProviderFactory.setProperties(context, directoryProvider, mode == CrudMode.CREATE);

        // Validate the entity's properties.
        if (directoryType == DirectoryType.activedirectory) {
            String domainName = args.getDomainName();
            // On update, an omitted argument falls back to the stored value, so validation checks
            // the values the provider will have. An empty string is not null, so it is not
            // replaced and counts as empty here.
            if (domainName == null && mode == CrudMode.UPDATE) {
                domainName = directoryProvider.getDomainName();
            }
            String url = args.getUrl();
            if (url == null && mode == CrudMode.UPDATE) {
                url = directoryProvider.getUrl();
            }
            // Exactly one of domainName and url must end up non-empty. For example, an update that
            // passes only url to a provider that already stores a domain name fails, because both
            // are then set.
            if (StringUtil.isEmpty(domainName) && StringUtil.isEmpty(url)) {
                throw EcException.code(ErrorCodes.MissingArgument)
                        .location(context.getArgumentSource(ArgumentName.domainName))
                        .message("'domainName' or 'url' must be specified")
                        .build();

            }
            else if (!StringUtil.isEmpty(domainName) && !StringUtil.isEmpty(url)) {
                throw EcException.code(ErrorCodes.InvalidArgument)
                        .location(context.getArgumentSource(ArgumentName.domainName))
                        .message("Only one of 'domainName' and 'url' may be specified")
                        .build();
            }
        }
        else {
            // Must have a URL for LDAP directory providers.
            String url = args.getUrl();
            // On update, the same fallback to the stored url applies.
            if (url == null && mode == CrudMode.UPDATE) {
                url = directoryProvider.getUrl();
            }
            if (StringUtil.isEmpty(url)) {
                throw EcException.code(ErrorCodes.InvalidUrl)
                        .location(context.getArgumentSource(ArgumentName.url))
                        .message("The url is missing or is an empty string.")
                        .build();
            }

            // Must NOT have a domain name for LDAP directory providers.
            String domainName = args.getDomainName();
            // Only the argument is checked. A domain name already stored on the provider is not
            // examined.
            if (!StringUtil.isEmpty(domainName)) {
                throw EcException.code(ErrorCodes.InvalidArgument)
                        .location(context.getArgumentSource(ArgumentName.domainName))
                        .message("The domainName argument is not valid for LDAP directory providers.")
                        .build();
            }
        }

        // Validate the user search filter, if defined.
        String userSearchFilter = args.getUserSearchFilter();
        if (!StringUtil.isEmpty(userSearchFilter)) {
            assert userSearchFilter != null;
            // Must contain a token substitution (e.g., "{0}")
            if (! userSearchFilter.contains("{0}")) {
                throw EcException.code(ErrorCodes.InvalidUserSearchFilter)
                        .location(context.getArgumentSource(ArgumentName.userSearchFilter))
                        .message("'userSearchFilter' must use the '...{0}' syntax")
                        .build();
            }
        }

        // Validate the group member filter, if defined
        String groupMemberFilter = args.getGroupMemberFilter();
        if (!StringUtil.isEmpty(groupMemberFilter)) {
            assert groupMemberFilter != null;
            // Must contain a token substitution (e.g., "{0}" or "{1}")
            if (! groupMemberFilter.contains("{0}") && ! groupMemberFilter.contains("{1}")) {
                throw EcException.code(ErrorCodes.InvalidGroupMemberFilter)
                        .location(context.getArgumentSource(ArgumentName.groupMemberFilter))
                        .message("'groupMemberFilter' must use the '...{0}' or the '...{1}' syntax")
                        .build();
            }
        }

        // Save the directory provider to the operation context.
        context.setProperty(ArgumentName.directoryProvider, directoryProvider);

        // Set the successful outcome.
        context.setOutcome(new SuccessWithResult(directoryProvider));
    }

    /**
     * Performs post processing completing the directory provider operation.
     *
     * @param context
     *     the context of the operation.
     * @throws InterruptedException
     *     if the operation is interrupted.
     */
    @Override
    public void post(@NotNull OperationContext<CreateOrModifyDirectoryProviderArguments,
                                                        DirectoryProviderEntity> context)
            throws InterruptedException {
        super.post(context);

        CrudMode mode = getMode();

        // This property is set at the end of perform.
        DirectoryProviderEntity config = (DirectoryProviderEntity)context.getProperty(ArgumentName.directoryProvider);
        assert config != null;

        // Perform the mode-specific operation.
        if (mode == CrudMode.CREATE) {
            // Create a new directory provider.
            m_directoryManager.createDirectoryServer(config);
        }
        else if (mode == CrudMode.UPDATE) {
            // Update an existing directory provider.
            m_directoryManager.updateProvider(config);
        }

        // The cache is cleared after either call, so cached provider data is dropped once the
        // manager holds the new configuration.
        m_clearDirectoryProviderCacheTrigger.trigger();
    }

    /**
     * Performs validation of the operation arguments.
     *
     * @param context
     *     the context of the operation.
     * @throws InterruptedException
     *     if the operation is interrupted.
     */
    @Override
    public void validateArguments(@NotNull OperationContext<CreateOrModifyDirectoryProviderArguments,
                                                        DirectoryProviderEntity> context)
            throws InterruptedException
    {
        // The base checks run first. The type check below adds a rule that applies only on create.
        super.validateArguments(context);

        CreateOrModifyDirectoryProviderArguments args = context.getArguments();

        // Validate the input arguments.
        CrudMode mode = getMode();
        if (mode == CrudMode.CREATE) {
            // The provider type must be valid.
            DirectoryType type = args.getProviderType();
            // The type is required only on create. An update may omit it.
            if (type == null || StringUtil.isEmpty(type.name())) {
                throw EcException.code(ErrorCodes.InvalidType)
                        .location(context.getArgumentSource(ArgumentName.providerType))
                        .message("The provider type is missing or is an empty string.")
                        .build();
            }
        }
    }

    @Override
    public void setDirectoryManager(@NotNull DirectoryManager manager) {
        super.setDirectoryManager(manager);
    }

    @Lazywired
    private Triggerable m_clearDirectoryProviderCacheTrigger;

}
