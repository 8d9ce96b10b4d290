/*
 * Breaks or restores ACL inheritance on one protected entity. One class serves both APIs, and the
 * m_inheriting flag, set through setInheriting before perform runs, decides which action takes
 * place. perform loads the target through the entity locator and passes the entity and the flag to
 * the ACL manager.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.domain.ProtectedEntity;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

@Apis({
    @Api(name = "breakAclInheritance", description = "Break acl inheritance at the given object."),
    @Api(name = "restoreAclInheritance", description =  "Restore acl inheritance at the given object.")
})
@Permission(privilege = Privilege.changePermissions)
@RestMappings({
    // Both APIs map to PUT on /objects and are told apart only by the request query parameter.
    @RestMapping(value = "/objects", api = "breakAclInheritance",
        resource = "acl", method = HttpMethod.PUT, parameters = "request=breakAclInheritance"),
    @RestMapping(value = "/objects", api = "restoreAclInheritance",
        resource = "acl", method = HttpMethod.PUT, parameters = "request=restoreAclInheritance")
})
public class BreakOrRestoreAclInheritanceOperation extends AbstractAclOperation {

  // Defaults to false, so an instance that never has setInheriting called breaks inheritance
  // rather than restoring it.
  private boolean m_inheriting;

//--------------------------------------------------------------------
// Constructors
//--------------------------------------------------------------------
  public BreakOrRestoreAclInheritanceOperation() {
    super(AclArguments.class);
    // Both the break and restore variants run in UPDATE mode.
    setMode(CrudMode.UPDATE);
  }

  @Override
  public void perform(@NotNull OperationContext context)
      throws InterruptedException {
    super.perform(context);
    ProtectedEntity entity = m_entityLocator.loadRequired(context);
    m_aclManager.setInheriting(entity, m_inheriting);
    context.setOutcome(new SuccessWithoutResult());
  }

  public void setInheriting(boolean inheriting) {
    m_inheriting = inheriting;
  }

  @NotNull
  @Override
  public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext context) throws InterruptedException {
    return super.getPrivilegeRequest(context);
  }
}
