/*
 * Sets the owner of a protected entity, defaulting to the calling user when no new owner name is
 * given, and returns the updated entity as the result. getPrivilegeRequest decides what the change
 * requires. Taking ownership yourself needs modify on the entity's container, with special pairs
 * for plugins and email notifiers. Handing an object to another user needs modify on the admin
 * system object. The Context overload casts and forwards to the typed one.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.context.Context;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.Audited;
import com.ralvibex.domain.CommanderSystemTypes;
import com.ralvibex.domain.EmailNotifier;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Plugin;
import com.ralvibex.domain.ProtectedEntity;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.persistence.SystemTypes;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;

/**
 * Change owner
 */
@Api(description = "Change the owner of an object.")
@RestMapping(value = "/objects", method = HttpMethod.PUT, parameters = "request=changeOwner",
	resource = "object")
public class ChangeOwnerOperation extends EntityCrudSupport implements PrivilegeRequestProvider {

  /**
   * Supplies the plugins and admin system objects used as privilege targets.
   */
  @Lazywired
  private SystemObjectFactory m_systemObjectFactory;

//--------------------------------------------------------------------
// Constructors
//--------------------------------------------------------------------

  public ChangeOwnerOperation() {
    // Accepts any entity type assignable to ProtectedEntity.
    super(ChangeOwnerArguments.class, EntityTypeRegistry.assignableFrom(ProtectedEntity.class));
    setMode(CrudMode.UPDATE);
  }

//--------------------------------------------------------------------
// Overriding methods
//--------------------------------------------------------------------
  @Override
  public void perform(@NotNull OperationContext context) throws InterruptedException {
    super.perform(context);
    Entity entity = m_entityLocator.loadRequired(context);
    String newOwnerName = ((ChangeOwnerArguments) context.getArguments()).getNewOwnerName();
    // A null or empty name means the caller takes ownership. getPrivilegeRequest applies the same
    // default, so the privilege checked matches the change made.
    if (StringUtil.isEmpty(newOwnerName)) {
      newOwnerName = context.getUserName();
    }
    ((Audited) entity).setOwner(newOwnerName);
    context.setOutcome(new SuccessWithResult(entity));
  }

  @NotNull
  public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<ChangeOwnerArguments, Entity> context)
      throws InterruptedException {
    // loadOptional turns a missing entity into an empty request, leaving the not-found case to
    // loadRequired in perform.
    ProtectedEntity entity = m_entityLocator.loadOptional(context);
    if (entity == null) {
      return PrivilegeRequest.empty();
    }
    String currentUser = context.getUserName();
    String newOwnerName = context.getArguments().getNewOwnerName();
    if (StringUtil.isEmpty(newOwnerName)) {
      newOwnerName = currentUser;
    }
    // The comparison is exact. A user "a" with no new owner name, or with "a", takes this branch;
    // a new owner of "b" or "A" takes the admin branch.
    if (currentUser.equals(newOwnerName)) {
      // non-admin case - change your own objects:
      // plugin is the only exception
      if (entity instanceof Plugin) {
        // A plugin needs modify on the plugins system object and modify on its project, not on its
        // container.
        return PrivilegeRequest.pair(
            m_systemObjectFactory.findByType(CommanderSystemTypes.plugins),
            Privilege.modify,
            ((Plugin) entity).getProject(),
            Privilege.modify
        );
      }

      // The container is resolved only for entities other than plugins.
      Entity container = m_entityLocator.getContainer(context, entity);
      if (entity instanceof EmailNotifier) {
        // email notifier needs 'read' access on its container and 'modify' on itself
        assert container != null;
        return PrivilegeRequest.pair(container, Privilege.read, entity, Privilege.modify);
      } else {
        // Any other entity needs only modify on its container, with no privilege on the entity
        // itself.
        return PrivilegeRequest.singleton(container, Privilege.modify);
      }
    } else {
      // admin case - change somebody else's objects
      return PrivilegeRequest.singleton(
          m_systemObjectFactory.findByType(SystemTypes.admin),
          Privilege.modify);
    }
  }

  @NotNull
  @Override
  public PrivilegeRequest getPrivilegeRequest(@NotNull Context context) throws InterruptedException {
    // The cast is unchecked because of generic erasure, so a context with other argument types
    // would only fail once getArguments is cast to ChangeOwnerArguments.
    return getPrivilegeRequest((OperationContext<ChangeOwnerArguments, Entity>) context);
  }
}
