/*
 * Serves a read-only listing of resource-usage records and trims what each record reveals to match
 * the caller's read rights. perform runs the base class step first. It then queries every usage
 * row whose resource is set, ordered by id, and walks the rows once. A row whose resource the
 * caller cannot read is dropped entirely. A row whose job step the caller cannot read is kept, but
 * its job and job step are cleared before it is returned.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.apidoc.Api;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.ResourceUsage;
import com.ralvibex.domain.ResourceUsageImpl;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@RestMapping("/server/resourceUsage")
@Api(description = "Retrieve resource usage information.",
        mode = CrudMode.READ)
public class GetResourceUsageOperation extends ApiOperationSupport<Arguments, Collection<ResourceUsage>> {

    @Lazywired
    private Dao m_dao;

    @Lazywired
    private PermissionAspect m_permissionAspect;

    public GetResourceUsageOperation() {
        super(Arguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly=true)
    public void perform(@NotNull OperationContext<Arguments, Collection<ResourceUsage>> context)
            throws InterruptedException
    {
        super.perform(context);
        // Rows with a null resource are excluded in the query, so usage.getResource() below always
        // has a value. Ordering by id keeps the output in a stable order, and the fetch size of
        // 100 tells Hibernate how many rows to pull per round trip.
        final List<ResourceUsage> usages =
                m_dao.criteria(ResourceUsageImpl.TYPE)
                        .setFetchSize(100)
                        .add(Restrictions.isNotNull("resource"))
                        .addOrder(Order.asc("id"))
                        .setComment("getResourceUsage")
                        .list();

        // The list is sized to the full row count because filtering can only remove rows.
        Collection<ResourceUsage> result = new ArrayList<>(usages.size());
        for (ResourceUsage usage : usages) {
            // The resource check decides whether the usage appears at all.
            if (m_permissionAspect.evaluate(context, Privilege.read, usage.getResource()).isDenied()) {
                continue;
            }
            // The job step check only redacts. For example, a usage with a readable resource and
            // an unreadable step is returned with job and jobStep set to null, and this changes
            // the loaded object itself.
            if (m_permissionAspect.evaluate(context, Privilege.read, usage.getJobStep()).isDenied()) {
                usage.setJob(null);
                usage.setJobStep(null);
            } 
            result.add(usage);
        }
        context.setOutcome(new SuccessWithResult<>(result));
    }
}
