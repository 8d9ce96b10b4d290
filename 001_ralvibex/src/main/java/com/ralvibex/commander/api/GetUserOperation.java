/*
 * Looks up one user by name and returns it with the names of the user's groups, as a dynamic proxy
 * implementing UserResult. Without a provider name, the user is found across the directory manager
 * and passed through createOrUpdateKnownUser. With a provider name, it is found in that provider
 * and swapped for the stored known-user record only if one already exists. Either path fails with
 * NoSuchUser when no user matches. The proxy answers getGroups from the precomputed list and
 * forwards every other call to the user by reflection.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Group;
import com.ralvibex.domain.User;
import com.ralvibex.domain.UserEntity;
import com.ralvibex.domain.UserResult;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.ExportHelper;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.util.TargetClassAware;
import com.google.common.collect.Collections2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@Api(description = "Retrieve a user by name.", mode = CrudMode.READ)
@Permission(type = UserEntity.class, privilege = Privilege.read)
@RestMapping("/users/{userName}")
public class GetUserOperation
    extends AbstractUserOperation<GetUserArguments, UserResult>
    implements PrivilegeRequestProvider<OperationContext<GetUserArguments, UserResult>> {

    @Lazywired
    private ExportHelper m_exportHelper;
    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;

    /**
     * The single interface every returned proxy implements.
     */
    private static final Class<?>[] USER_INTERFACES = new Class[]{UserResult.class};

    public GetUserOperation() {
        super(GetUserArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    public void perform(@NotNull OperationContext<GetUserArguments, UserResult> context) throws InterruptedException {
        super.perform(context);

        GetUserArguments args = context.getArguments();

        // get the user
        String userName = args.getUserName();
        String serverName = args.getProviderName();
        User user;

        // A null or empty provider name selects the provider-less lookup.
        if (StringUtil.isEmpty(serverName)){
            user = m_directoryManager.findUser(userName);
            if (user == null) {
                throw EcException
                    .code(ErrorCodes.NoSuchUser)
                    .location(args.getPath(ArgumentName.userName))
                    .message("User '%s' does not exist", userName)
                    .build();
            }
            // In this branch the found user is always passed to createOrUpdateKnownUser, and its
            // return value is what gets reported.
            user = m_directoryManager.createOrUpdateKnownUser(user);
        } else {
            user = m_directoryManager.findUser(userName, serverName);
            if (user == null) {
                throw EcException
                    .code(ErrorCodes.NoSuchUser)
                    .location(args.getPath(ArgumentName.userName))
                    .message("User '%s' does not exist in directory provider '%s'", userName, serverName)
                    .build();
            }
            // A provider-specific lookup does not create a stored user. The stored entity replaces
            // the directory user only when one is already known.
            UserEntity userEntity = m_directoryManager.findKnownUser(user);
            if (userEntity != null) {
                user = userEntity;
            }
        }

        // get the user's groups
        List<String> groupList = new ArrayList<>(Collections2.transform(
            m_directoryManager.findGroupsForUser(user.getName()),
            Group::getName));
        // The sort ignores case: "admins", "Builders", "ci" stay in that order, whereas natural
        // String order would put "Builders" first.
        Collections.sort(groupList, String.CASE_INSENSITIVE_ORDER);

        // Calls on the proxy go to UserResultHandler, which adds the group list to whatever user
        // object was resolved above.
        UserResult result = (UserResult) Proxy.newProxyInstance(
            User.class.getClassLoader(),
            USER_INTERFACES,
            new UserResultHandler(user, groupList));

        context.setOutcome(new SuccessWithResult(result));
    }

    /**
     * Read on the user; a directory's user the server does not know yet inherits the directory's
     * access control list.
     */
    @NotNull
    @Override
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<GetUserArguments, UserResult> context) {
        Entity user = m_entityLocator.load(context);
        // When no stored entity exists yet, read access is checked against the system object for
        // the user type.
        return PrivilegeRequest.singleton(user != null ? user : m_systemObjectFactory.findForType(Type.user), Privilege.read);
    }

    @Override
    public void validateArguments(@NotNull OperationContext context) throws InterruptedException {
        // Adds nothing to the superclass validation.
        super.validateArguments(context);
    }

    /**
     * Routes proxy calls: getGroups is answered locally and all other methods are sent to the
     * wrapped user.
     */
    private static class UserResultHandler implements InvocationHandler, TargetClassAware {
        private final User m_user;

        private final Collection<String> m_groups;

        UserResultHandler(User user, Collection<String> groups) {
            m_groups = groups;
            m_user = user;
        }

        @Override
        public Object invoke(Object proxy, @NonNls Method method, Object[] args) throws Throwable {
            // The match is by method name only, so any getGroups call, whatever its parameters,
            // returns the stored list.
            if ("getGroups".equals(method.getName())) {
                return m_groups;
            }
            try {
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }

                // The proxy's method is invoked directly on the wrapped user object with the
                // caller's arguments.
                return method.invoke(m_user, args);
            } catch (InvocationTargetException ex) {
                // The exception is unwrapped so that callers see the user method's own exception
                // rather than the reflection wrapper.
                throw ex.getTargetException();
            }
        }

        @Override
        @NotNull
        public Class<?> getTargetClass() {
            // Reports UserEntity as the target class whatever the concrete type of the wrapped
            // user is.
            return UserEntity.class;
        }
    }
}
