/*
 * Runs a trial connection against a directory provider described entirely by the request, without
 * using a saved provider. perform builds a transient provider configuration, copies the request
 * arguments onto it, turns that configuration into a live directory server, and then hands the
 * server, the supplied user name and the password to a TestDirectoryProviderResult. That result
 * object runs three checks in turn and is returned as the operation's outcome.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.DirectoryProviderFactory;
import com.ralvibex.crypto.PasswordCrypter;
import com.ralvibex.domain.DirectoryType;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.domain.TestDirectoryProviderResult;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.ConfigurableDirectoryServer;
import com.ralvibex.security.DirectoryProvider;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.security.GeneralSecurityException;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Tests a LDAP directory provider.",
        mode = CrudMode.READ
)
@Permission(
        privilege = Privilege.modify,
        type = SystemObject.class,
        systemType = "directory"
)
@RestMapping(
        value = "/directoryProviders",
        method = HttpMethod.PUT,
        parameters = "request=testDirectoryProvider",
        resource = "directoryProvider"
)
public class TestDirectoryProviderOperation
        extends ApiOperationSupport<TestDirectoryProviderArguments, TestDirectoryProviderResult>
{
    public static final int MAX_ENTRIES = 100;

    @Lazywired
    private DirectoryProviderFactory m_directoryProviderFactory;

    @Lazywired
    private PasswordCrypter m_passwordCrypter;

    public TestDirectoryProviderOperation()
    {
        super(TestDirectoryProviderArguments.class);
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<TestDirectoryProviderArguments, TestDirectoryProviderResult> context)
            throws InterruptedException
    {
        super.perform(context);
        TestDirectoryProviderArguments args = context.getArguments();

        // The requested type decides which kind of transient configuration the factory creates,
        // and the configuration's own type then decides which directory server class is
        // instantiated.
        DirectoryType directoryType = args.getProviderType();
        if (directoryType == null) {
            // Default to Active Directory when no type is given
            directoryType = DirectoryType.activedirectory;
        }

        // We want a single transient record
        DirectoryProvider config = m_directoryProviderFactory.createTransient("test", directoryType);

        // Copy the provided arguments to the provider configuration
        m_directoryProviderFactory.setProperties(context, config, ConvertUtil.unbox(args.getUseDefaults()));

        // Create a directory server from the configuration
        ConfigurableDirectoryServer<?, ?> provider = config.getType().newInstance(config.getName());
        try {
            // Applies the configuration to the server and passes along the password crypter. A
            // GeneralSecurityException here reaches the caller as an InvalidCredentials error that
            // keeps the original message and cause, rather than escaping as a checked exception.
            provider.setProperties(config, m_passwordCrypter);
        }
        catch (GeneralSecurityException e) {
            throw EcException
                    .code(ErrorCodes.InvalidCredentials)
                    .cause(e)
                    .message(e.getMessage())
                    .build();
        }

        // Create a new test result
        TestDirectoryProviderResult state = new TestDirectoryProviderResult(provider, args.getUserName(), args.getPassword());

        // perform authorization test
        state.userAuthorizationTest();

        // perform user test
        state.findUserTest();

        // perform group test
        state.findGroupTest();

        // The result object is returned as a successful outcome after the three checks above have
        // run on it in order: authorization, then user lookup, then group lookup. How each check
        // records its own finding is left to that object.
        context.setOutcome(new SuccessWithResult<>(state));
    }
}
