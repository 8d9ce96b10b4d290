/*
 * Serves a read-only request that resolves an entity's path from a type name and an ID, and also
 * supplies the access check for that request. Both perform and getPrivilegeRequest convert the
 * type name through the registry and ask the entity helper for the path. The privilege check asks
 * for read access to the entity held in that path result. perform wraps the whole path result as
 * the successful outcome.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.domain.EntityPathResult;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Returns entity path", hidden = Hidden.ectool, mode = CrudMode.READ)
@RestMapping(
                value = "/objects",
                method = HttpMethod.PUT,
                parameters = "request=getEntityPath",
                resource = "object"
)
public class GetEntityPathOperation
                extends ApiOperationSupport
                implements PrivilegeRequestProvider<OperationContext<GetEntityPathArguments, EntityPathResult>> {
    private static final Log log = LogFactory.getLog(GetEntityPathOperation.class);

    /**
     * Looked up lazily; both methods depend on it to turn a type and an ID into a path result.
     */
    @Lazywired
    private EntityHelper m_entityHelper;

    public GetEntityPathOperation() {
        super(GetEntityPathArguments.class);
        this.setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext ctx) throws InterruptedException {
        // Runs the base-class steps before the arguments are read from the context.
        super.perform(ctx);
        // The context parameter is raw here, so the arguments need this cast to the declared
        // interface.
        GetEntityPathArguments op = (GetEntityPathArguments)ctx.getArguments();

        final EntityType entityType = EntityTypeRegistry.fromName(op.getEntityType());
        final UUID id = op.getEntityId();

        EntityPathResult pr = m_entityHelper.getEntityPath(entityType, id);

        ctx.setOutcome(new SuccessWithResult(pr));
    }

    @NotNull
    @Override
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<GetEntityPathArguments, EntityPathResult> ctx) throws InterruptedException {
        GetEntityPathArguments op = ctx.getArguments();
        final EntityType entityType = EntityTypeRegistry.fromName(op.getEntityType());
        final UUID id = op.getEntityId();

        EntityPathResult pr = m_entityHelper.getEntityPath(entityType, id);

        return PrivilegeRequest.singleton(pr.getEntity(), Privilege.read);
    }
}
