/*
 * Moves every job from one project to another and re-parents the jobs' access control lists to
 * match. perform loads both projects and rejects equal ones. It then runs three queries in order:
 * a versioned bulk update of the jobs, a versioned bulk update that moves job ACLs from the source
 * project's ACL to the destination's, and a select of id and version for the destination's job
 * ACLs, which it passes to the ACL manager. Afterwards the session is marked stale. The privilege
 * request requires modify on both projects.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.AclManager;
import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.EntityLocator;
import com.ralvibex.domain.Acl;
import com.ralvibex.domain.Project;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

@Api(
    description = "Move jobs from one project to another"
)
@RestMapping(
    method = HttpMethod.PUT,
    value = "/projects/{sourceProject}/jobs",
    parameters = "request=moveJobs",
    resource = "job"
)
public class MoveJobsOperation
    extends ApiOperationSupport
    implements PrivilegeRequestProvider
{
    private static final Log log = LogFactory.getLog(MoveJobsOperation.class);
    @Lazywired
    private AclManager m_aclManager;
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private EntityLocator m_entityLocator;

    public MoveJobsOperation() {
        super(MoveJobsArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext context) throws InterruptedException {
        super.perform(context);

        // Load the entities.
        MoveJobsArguments args = (MoveJobsArguments) context.getArguments();
        Project srcProject = (Project) m_entityLocator.loadRequired(context, Type.project.specifier(args.getSourceProject()));
        Project dstProject = (Project) m_entityLocator.loadRequired(context, Type.project.specifier(args.getDestinationProject()));

        // Equality is checked on the loaded entities, so two names that resolve to the same
        // project are rejected with InvalidProjectName.
        if (srcProject.equals(dstProject)) {
            throw
                EcException.code(ErrorCodes.InvalidProjectName)
                           .location(context.getArgumentSource(ArgumentName.source))
                           .message("Source and destination project must be different")
                           .build();
        }

        // move the jobs
        int jobCount =
            m_dao.createQuery("UPDATE VERSIONED Job "+
                                   "SET    project = :dstProject "+
                                   "WHERE  project = :srcProject")
                 .setParameter("dstProject", dstProject)
                 .setParameter("srcProject", srcProject)
                 .setCacheable(true)
                 .setComment("moveJobs")
                 .executeUpdate();
        // jobCount is the row count from executeUpdate, which is zero when the source project has
        // no jobs.
        if (log.isDebugEnabled()) {
            log.debug("Jobs moved: %d", jobCount);
        }

        // move the ACLs for the jobs
        Acl srcAcl = m_aclManager.getAcl(srcProject);
        // Job ACLs hang under their project's ACL, and the ownerType filter below moves only job
        // ACLs, not those of other children of the source project.
        Acl dstAcl = m_aclManager.getAcl(dstProject);
        // VERSIONED makes Hibernate increment the version column of each updated row.
        int aclCount =
            m_dao.createQuery("UPDATE VERSIONED Acl "+
                                   "SET              parent = :dstAcl "+
                                   "WHERE            parent = :srcAcl "+
                                   "                 AND ownerType = :ownerType")
                 .setParameter("dstAcl", dstAcl)
                 .setParameter("srcAcl", srcAcl)
                 .setParameter("ownerType", Type.job.getName())
                 .setCacheable(true)
                 .setComment("moveJobs")
                 .executeUpdate();
        if (log.isDebugEnabled()) {
            log.debug("Acls updated: %d", aclCount);
        }

        // Fix the versions of the moved ACLs.
        m_aclManager.bulkUpdateAcls(
                m_dao.createQuery("SELECT NEW com.ralvibex.util.Pair(id, version) "+
                                       "FROM   Acl "+
                                       "WHERE  parent = :dstAcl "+
                                       "       AND ownerType = :ownerType")
                     .setParameter("dstAcl", dstAcl)
                     .setParameter("ownerType", Type.job.getName())
                     .setComment("moveJobs")
                     .list());

        // The bulk statements change rows in the database without updating entities already held
        // in the session, so the session is flagged stale.
        context.setSessionStale(true);

        context.setOutcome(new SuccessWithoutResult());
    }

    @NotNull
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<MoveJobsArguments, Void> context) throws InterruptedException {
        MoveJobsArguments args = context.getArguments();
        // One request covers modify on both projects, so the caller must hold it on the source and
        // on the destination.
        PrivilegeRequest request =
            PrivilegeRequest.multi(
                Privilege.modify,
                m_entityLocator.loadRequired(context, Type.project.specifier(args.getSourceProject())),
                m_entityLocator.loadRequired(context, Type.project.specifier(args.getDestinationProject())));
        // A null request is raised as an IllegalStateException that names this class and method.
        if (request == null) {
            String msg = "@NotNull" + " method %s.%s must not return null";
            throw new IllegalStateException(String.format(msg, "com/ralvibex/commander/api/MoveJobsOperation", "getPrivilegeRequest"));
        } else {
            return request;
        }
    }

    @NotNull
    public PrivilegeRequest getPrivilegeRequest(@NotNull Context context) throws InterruptedException {
        // Casts and delegates, so it assumes the context is an OperationContext for
        // MoveJobsArguments.
        return getPrivilegeRequest((OperationContext<MoveJobsArguments, Void>) context);
    }
}
