/*
 * Reports access for an object by walking from it up its ACL graph parents, recording each
 * object's id, name, type and ACL entries. The walk ends at the root or once it has passed more
 * inheritance breaks than allowed. Without emulation it stops at the first non-inheriting ACL;
 * with it, at the second. The result also says whether inheritance can be broken, based on the
 * type of the last object visited.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.TypeManager;
import com.ralvibex.domain.Acl;
import com.ralvibex.domain.AclEntry;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.GetAccessResult;
import com.ralvibex.domain.PrincipalReference;
import com.ralvibex.domain.ProtectedEntity;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.SortedMap;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Return ACL info associated with an object, including inherited ACLs.",
        mode = CrudMode.READ
)
@RestMapping(value = "/objects", parameters = {"request=getAccess"}, resource = "object")
public class GetAccessOperation extends AbstractAclOperation {

    //
    // Dependency injection fields
    //
    @Lazywired
    private TypeManager m_typeManager;

    public GetAccessOperation() {
        // Read-only mode is set on the operation as well as declared in the @Api annotation.
        super(GetAccessArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext ctx) throws InterruptedException {
        super.perform(ctx);
        // The located entity is cast to ProtectedEntity.
        ProtectedEntity entity = (ProtectedEntity) m_entityLocator.loadRequired(ctx);
        GetAccessResult result = collectProtectedObjects(entity,
                ConvertUtil.unbox(((GetAccessArguments) ctx.getArguments()).getEmulateRestoreInheritance()));
        ctx.setOutcome(new SuccessWithResult<>(result, InfosetViews.Info.class));
    }

    GetAccessResult collectProtectedObjects(@NotNull Entity startingEntity, boolean emulateRestoreInheritance)
            throws InterruptedException {
        Collection<AccessObject> objects = new ArrayList<>();
        EntityType type = Entity.UNKNOWN;
        // Example: with emulation off, max is 0. The first object whose ACL does not inherit
        // raises foundBreaks to 1, so the loop stops after recording that object. With emulation
        // on, the walk continues to the next break.
        int maxIgnoreBreaks = emulateRestoreInheritance ? 1 : 0;
        int foundBreaks = 0;
        // A break is counted after its object is recorded, so the object that ends the walk is
        // always in the result.
        for (Entity entity = startingEntity; entity != null && foundBreaks <= maxIgnoreBreaks;
             entity = m_typeManager.getFactory(entity).getAclGraphParent(entity)) {
            type = entity.getEntityType();
            String typeName = type.getName();
            String objectId = new EntityReference(type, entity.getUUID()).getObjectId();
            String objectName = m_typeManager.getFactory(entity).getName(entity);
            Acl acl = m_aclManager.getAcl(entity);
            assert acl != null;
            SortedMap<PrincipalReference, AclEntry> entries = acl.getAclEntries();
            // A null entry map is passed on as null, not as an empty collection.
            objects.add(new AccessObject(objectId, objectName, typeName, entries == null ? null : entries.values()));
            if (!acl.isInheriting()) {
                ++foundBreaks;
            }
        }
        // type holds the last object visited; breaking inheritance is reported as unavailable when
        // that object is a server or a credential.
        boolean breakInheritance = type != Type.server && type != Type.credential;
        return new GetAccessResult(objects, breakInheritance);
    }

    @Override
    @NotNull
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext ctx)
            throws InterruptedException {
        return super.getPrivilegeRequest(ctx);
    }
}
