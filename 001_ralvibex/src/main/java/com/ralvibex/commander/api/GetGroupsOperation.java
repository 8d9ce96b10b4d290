/*
 * Lists groups, either from all directory providers or only those the server already knows,
 * filtered and capped at a maximum that defaults to 100. One group beyond the maximum is requested
 * so the result can signal whether more exist. The kept list is then sorted and wrapped with that
 * flag. Access requires read on the directory system object.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.GetGroupsResult;
import com.ralvibex.domain.Group;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.DirectoryManager;
import com.ralvibex.security.GroupComparator;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve all groups.", wrap = true, mode = CrudMode.READ)
@Permission(privilege = Privilege.read, type = SystemObject.class, systemType = "directory")
@RestMapping(value = "/groups", resource = "group")
public class GetGroupsOperation extends ApiOperationSupport<GetPrincipalsArguments, GetGroupsResult>
{
    @Lazywired
    private DirectoryManager m_directoryManager;

    public GetGroupsOperation() {
        super(GetPrincipalsArguments.class);
        setMode(CrudMode.READ);
    }


    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<GetPrincipalsArguments, GetGroupsResult> context) throws InterruptedException
    {
        super.perform(context);

        GetPrincipalsArguments args = context.getArguments();
        String filter = unbox(args.getFilter());
        boolean includeAll = ConvertUtil.unbox(args.getIncludeAll());
        // A missing maximum becomes 100.
        int maximum = ConvertUtil.unbox(args.getMaximum(), 100);

        List<Group> groups = new ArrayList<>();

        if (includeAll) {
            // Asking for maximum + 1 lets the size check below tell "exactly maximum" apart from
            // "more than maximum".
            groups.addAll(m_directoryManager.findAllGroups(filter, maximum + 1));
        } else {
            Iterables.addAll(groups, m_directoryManager.findKnownGroups(filter, maximum + 1));
            // Only the known-groups path passes its groups to updateProvidersForGroups; the
            // all-providers path skips this step.
            m_directoryManager.updateProvidersForGroups(groups);
        }

        String moreResults = null;

        // Example with maximum 100: 101 returned groups are cut to 100 and flagged "1", exactly
        // 100 are flagged "0", and fewer leave the flag null.
        if(groups.size() > maximum) {
            groups = groups.subList(0, maximum);
            moreResults = "1";
        } else if(groups.size() == maximum) {
            moreResults = "0";
        }

        // Sorting runs after truncation, so which groups are kept follows the order the directory
        // manager returned, not this comparator.
        Collections.sort(groups, GroupComparator.GROUP_COMPARATOR);

        context.setOutcome(new SuccessWithResult<>(new GetGroupsResult(groups, moreResults)));
    }
}
