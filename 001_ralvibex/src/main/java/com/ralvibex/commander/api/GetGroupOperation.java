/*
 * Returns one group by name, looked up either across directory providers or in one named provider.
 * A provider's group is replaced by the server's known-group record when one exists. A separate
 * read check on the directory system object decides whether an immutable group's members are
 * fetched from its directory server and whether the Info or the Base view is used. Members are
 * attached through a dynamic proxy that answers getUserNames from the fetched list and forwards
 * other calls to the group. getPrivilegeRequest supplies the read check on the group itself.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Group;
import com.ralvibex.domain.GroupEntity;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetView;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.SystemTypes;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.DirectoryManager;
import com.ralvibex.security.DirectoryServer;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.util.TargetClassAware;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@Api(description = "Retrieve a group by name.", mode = CrudMode.READ)
@Permission(privilege = Privilege.read, type = GroupEntity.class)
@RestMapping("/groups/{groupName}")
public class GetGroupOperation extends AbstractGroupOperation<GetGroupArguments, Group>
    implements PrivilegeRequestProvider<OperationContext<GetGroupArguments, Group>>
{
    /**
     * Interfaces the member proxy implements; GroupResult extends GroupEntity, which lets the
     * proxy be cast to Group while also exposing getUserNames.
     */
    private static final Class<?>[] GROUP_INTERFACES = new Class<?>[]{GroupResult.class};

    @Lazywired
    private DirectoryManager m_directoryManager;
    @Lazywired
    private PermissionAspect m_permissionAspect;
    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;

    public GetGroupOperation()
    {
        super(GetGroupArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    public void perform(@NotNull OperationContext<GetGroupArguments, Group> context) throws InterruptedException
    {
        super.perform(context);

        GetGroupArguments args = context.getArguments();
        String groupName = args.getGroupName();
        String serverName = args.getProviderName();

        Group result;
        // An empty or absent provider name means the group is searched without naming a provider;
        // a missing group fails with NoSuchGroup located at the groupName argument.
        if (StringUtil.isEmpty(serverName)) {
            Group group = m_directoryManager.findGroup(groupName);
            if (group == null) {
                throw EcException.code(ErrorCodes.NoSuchGroup)
                    .location(args.getPath(ArgumentName.groupName))
                    .message("Group '%s' does not exist", groupName)
                    .build();
            }
            // The found group goes through createOrUpdateKnownGroup, and its return value, not the
            // looked-up group, becomes the result.
            result = m_directoryManager.createOrUpdateKnownGroup(group);
        } else {
            result = m_directoryManager.findGroup(groupName, serverName);
            if (result == null) {
                throw EcException.code(ErrorCodes.NoSuchGroup)
                    .location(args.getPath(ArgumentName.groupName))
                    .message("Group '%s' does not exist in directory provider '%s'", groupName, serverName)
                    .build();
            }
            // When the server already holds a known record for this provider's group, that record
            // replaces the provider's copy; otherwise the provider's group is kept.
            GroupEntity groupEntity = m_directoryManager.findKnownGroup(result);
            if (groupEntity != null) {
                result = groupEntity;
            }
        }

        // Read on the directory system object, evaluated for this caller, controls member listing
        // and the view; it is separate from the group read requested in getPrivilegeRequest.
        boolean membersAllowed = m_permissionAspect
            .evaluate(context, Privilege.read, m_systemObjectFactory.findByType(SystemTypes.directory))
            .isAllowed();
        Object resultValue = result;
        // Members are fetched only for immutable groups whose provider server is found; a mutable
        // group, a missing server or denied directory read leaves the plain group as the result.
        if (membersAllowed && !result.isMutable()) {
            DirectoryServer<?, ?> server = m_directoryManager.findDirectoryServer(result.getProviderName());
            if (server != null) {
                Collection<String> users = server.findGroupMembers(result.getName());
                // The proxy uses Group's class loader and implements only GroupResult, so every
                // call reaches the handler, which serves getUserNames from the fetched list.
                resultValue = (Group)Proxy
                    .newProxyInstance(Group.class.getClassLoader(), GROUP_INTERFACES, new GroupResultHandler(result, users));
            }
        }
        // Example: directory read allowed on an immutable group gives a proxy with members in the
        // Info view; read denied gives the plain group in the Base view, with no member lookup.
        Class<? extends InfosetView> view = membersAllowed
            ? InfosetViews.Info.class
            : InfosetViews.Base.class;
        context.setOutcome(new SuccessWithResult(resultValue, view));
    }

    /**
     * Read on the group; a directory's group the server does not know yet inherits the directory's
     * access control list.
     */
    @NotNull
    @Override
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<GetGroupArguments, Group> context)
    {
        // Loads the group entity named by the arguments; when none is stored, read is checked on
        // the object returned for the group type instead.
        Entity group = m_entityLocator.load(context);
        return PrivilegeRequest.singleton(group != null ? group : m_systemObjectFactory.findForType(Type.group), Privilege.read);
    }

    /**
     * Invocation handler behind the member proxy; it holds the group and its member names and
     * reports the group's class as the target class.
     */
    private static class GroupResultHandler implements InvocationHandler, TargetClassAware
    {
        private final Group m_group;
        private final Collection<String> m_users;

        GroupResultHandler(Group group, Collection<String> users)
        {
            m_group = group;
            m_users = users;
        }

        @Override
        public Object invoke(Object proxy, @NonNls Method method, Object[] args) throws Throwable
        {
            // Matched by method name only, so a getUserNames call returns the fetched list
            // whatever its arguments.
            if ("getUserNames".equals(method.getName())) {
                return m_users;
            }
            try {
                // Each forwarded Method is made accessible before it is invoked reflectively on
                // the wrapped group.
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method.invoke(m_group, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so callers of the proxy see the exception the
                // group's method actually threw.
                throw e.getTargetException();
            }
        }

        @NotNull
        @Override
        public Class<?> getTargetClass()
        {
            // Reports the wrapped group's runtime class rather than the proxy class.
            Class c = m_group.getClass();
            if (c == null) {
                throw new IllegalStateException(
                    String.format("@NotNull method %s.%s must not return null", "com/ralvibex/commander/api/GetGroupOperation$GroupResultHandler", "getTargetClass"));
            } else {
                return c;
            }
        }
    }

    //  This interface is used to perform more expensive calculation of a group members using a provider when needed.
    interface GroupResult extends GroupEntity
    {
        /**
         * Members appear in the output under a users element, unwrapped, with each name written as
         * a userName child.
         */
        @Infoset(name = "users", unwrap = true, childName = "userName")
        Collection<String> getUserNames();
    }
}
