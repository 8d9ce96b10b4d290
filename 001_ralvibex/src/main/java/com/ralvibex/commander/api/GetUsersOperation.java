/*
 * Lists users that match a filter, either from all directory providers or only from users already
 * known to the server, capped at a maximum. Validation first rejects search fields outside a fixed
 * set. The known-user path applies those fields, refreshes each user's directory provider and
 * sorts the users, while the all-directories path keeps the directory's order. One row beyond the
 * maximum is fetched so that the result can report whether more users exist.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.dao.UserFactory;
import com.ralvibex.domain.GetUsersResult;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.domain.User;
import com.ralvibex.domain.UserEntity;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.DirectoryManager;
import com.ralvibex.security.Permission;
import com.ralvibex.security.UserComparator;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve all users.", wrap = true, mode = CrudMode.READ)
@Permission(privilege = Privilege.read, type = SystemObject.class, systemType = "directory")
@RestMapping(value = "/users", resource = "user")
public class GetUsersOperation extends ApiOperationSupport<GetUserPrincipalsArguments, GetUsersResult> {

    @Lazywired
    private DirectoryManager m_directoryManager;

    @Lazywired
    private UserFactory m_userFactory;

    @NonNls
    private static final Collection<String> SUPPORTED_SEARCH_FIELDS = Arrays.asList("email", "fullUserName");

    public GetUsersOperation() {
        super(GetUserPrincipalsArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GetUserPrincipalsArguments, GetUsersResult> context)
        throws InterruptedException {

        super.perform(context);

        GetUserPrincipalsArguments args = context.getArguments();
        String filter = unbox(args.getFilter());
        Boolean includeAll = ConvertUtil.unbox(args.getIncludeAll());
        // When no maximum is given, it defaults to 100.
        int maximum = ConvertUtil.unbox(args.getMaximum(), 100);

        // Find matching users
        List<User> users = new ArrayList<>();

        // A missing search field list is treated as an empty one, which lets the known-user query
        // run without field restrictions.
        Collection<String> searchFields = args.getSearchFields() != null ?
            args.getSearchFields() :
            Collections.<String>emptyList();

        if (includeAll) {
            // The extra row beyond maximum shows whether more matches exist. Search fields are not
            // applied on this path.
            users.addAll(m_directoryManager.findUsers(filter, maximum + 1));
        } else {
            // The try-with-resources block closes the results iterator once it has been drained
            // into the list.
            try (ResultsIterator<UserEntity> knownUsers = m_userFactory.findKnownUsers(filter, searchFields, maximum + 1)) {
                Iterables.addAll(users, knownUsers);
            }

            // updating directory providers for the users after filtering them by specified searchFields
            m_directoryManager.updateProvidersForUsers(users);
            // Sorting happens after the provider update, which lets the comparator, built with the
            // directory manager, work with current provider information.
            Collections.sort(users, new UserComparator(m_directoryManager));
        }

        String moreResults = null;
        // With maximum 100: 101 users are cut to 100 and flagged "1"; exactly 100 gives "0"; 40
        // leaves the flag null.
        if (users.size() > maximum) {
            users = users.subList(0, maximum);
            moreResults = "1";
        } else if (users.size() == maximum) {
            moreResults = "0";
        }

        context.setOutcome(new SuccessWithResult(new GetUsersResult(users, moreResults)));
    }

    @Override
    public void validateArguments(@NotNull OperationContext<GetUserPrincipalsArguments, GetUsersResult> context)
            throws InterruptedException {
        super.validateArguments(context);

        GetUserPrincipalsArguments args = context.getArguments();
        Collection<String> searchFields = args.getSearchFields();

        if (searchFields != null) {
            // An empty collection passes. A list such as ["email", "phone"] fails, because every
            // entry must be in the supported set.
            if (!SUPPORTED_SEARCH_FIELDS.containsAll(searchFields)) {
                throw EcException
                .code(ErrorCodes.InvalidArgument)
                .location(context.getArgumentSource(ArgumentName.searchField))
                .message(String.format("Only %s allowed as searchField", SUPPORTED_SEARCH_FIELDS.toString()))
                .build();
            }
        }
    }
}
