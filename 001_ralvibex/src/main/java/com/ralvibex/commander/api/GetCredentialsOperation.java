/*
 * Lists the credentials of one project, sorted by credential name, for a read-only REST call.
 * perform first runs the base-class steps, then loads the project named in the request. It builds
 * a query limited to that project's name and ordered ascending by credential name, and runs it
 * with read privilege. When the usableOnly argument is set, each result is also checked for
 * execute privilege by the inner transformer, which uses the permission aspect injected into the
 * enclosing operation. The gathered collection becomes the success outcome stored on the context.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.PersistentCredential;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.ProtectedEntity;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.query.Operator;
import com.ralvibex.query.QueryBuilder;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SortOrder;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.annotation.Transactional;

@RestMapping(value = "/projects/{projectName}/credentials", resource = "credential")

@Api(
    description = "Retrieve all credentials in a project.",
    mode = CrudMode.READ
)

public class GetCredentialsOperation
    extends EntityCrudSupport<GetCredentialsArguments, Collection<PersistentCredential>> {

    /**
     * Injected lazily and used only inside RequirePrivilegeTransformer, which evaluates the
     * privilege for each credential.
     */
    @Lazywired
    private PermissionAspect m_permissionAspect;
    @Lazywired
    private QueryHelper m_queryHelper;

    public GetCredentialsOperation() {
        super(GetCredentialsArguments.class, Type.credential.getContainers());
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GetCredentialsArguments, Collection<PersistentCredential>> context)
        throws InterruptedException {
        super.perform(context);
        Project project = (Project) m_entityLocator.loadRequired(context, Type.project);
        GetCredentialsArguments args = context.getArguments();
        boolean usableOnly = ConvertUtil.unbox(args.getUsableOnly());

        QueryBuilder<PersistentCredential> qb =
            m_queryHelper.createQueryBuilder(context, Type.credential, InfosetViews.Details.class);

        // Filtering on the project name keeps other projects' credentials out of the result. Both
        // branches below keep the query order, so credentials b, a, c come back as a, b, c.
        qb.add(ArgumentName.projectName, Operator.equals, project.getName())
            .order(ArgumentName.credentialName, SortOrder.ascending);

        Collection<PersistentCredential> result;
        // CollectionUtils.collect keeps the transformer's null outputs. Readable credentials
        // without execute privilege therefore become null entries, which are removed afterwards;
        // the remaining entries keep their sorted order.
        if (usableOnly) {
            // try-with-resources closes the results iterator once collecting ends, and also when
            // the permission check throws.
            try (ResultsIterator<PersistentCredential> credentials =
                     m_queryHelper.runCollectionQuery(context, qb, Privilege.read)) {
                result = CollectionUtils.collect(credentials,
                    new RequirePrivilegeTransformer(context, Privilege.execute));
                // For example, credentials a, b and c, where only b lacks execute privilege,
                // collect to [a, null, c] and end as [a, c].
                result.removeAll(Collections.singleton(null));
            }
        } else {
            // Without usableOnly, every credential the query returns under read privilege is
            // copied into a new list in query order.
            result = new ArrayList<>();
            try (ResultsIterator<PersistentCredential> credentials =
                     m_queryHelper.runCollectionQuery(context, qb, Privilege.read)) {
                for (PersistentCredential credential : credentials) {
                    result.add(credential);
                }
            }
        }
        context.setOutcome(new SuccessWithResult(result));
    }

    // Maps each entity to itself when the privilege is granted, otherwise to null.
    private class RequirePrivilegeTransformer
        implements Transformer {
        private final OperationContext<GetCredentialsArguments, ?> m_context;
        /**
         * Holds whichever privilege the constructor receives. perform passes Privilege.execute.
         */
        private final Privilege m_execute;

        RequirePrivilegeTransformer(OperationContext<GetCredentialsArguments, ?> context, Privilege privilege) {
            m_context = context;
            m_execute = privilege;
        }

        @Nullable
        @Override
        public Object transform(Object input) {
            return m_permissionAspect.evaluate(m_context, m_execute, (ProtectedEntity) input).isAllowed() ? input : null;
        }
    }
}
