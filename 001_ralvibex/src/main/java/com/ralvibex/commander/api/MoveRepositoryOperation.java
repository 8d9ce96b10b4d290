package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Repository;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.List;

import org.hibernate.criterion.Order;
import org.jetbrains.annotations.NotNull;

/**
 * Reorders artifact repositories. The caller needs modify on the "repositories" system object.
 */
@Api(
        description = "Move an artifact repository in front of another, " +
                "specified repository or at the end of the list."
    )
    @Permission(privilege = Privilege.modify, type = SystemObject.class, systemType = "repositories")
    @RestMapping(method = HttpMethod.PUT, value = "/repositories/{repositoryName}", parameters = "request=moveRepository", resource = "repository")
    public class MoveRepositoryOperation extends AbstractRepositoryOperation<MoveRepositoryArguments, Repository> {
        @Lazywired
        private Dao m_dao;

        public MoveRepositoryOperation() {
            super(MoveRepositoryArguments.class);
            setMode(CrudMode.UPDATE);
        }

        @Override
        public void perform(@NotNull OperationContext<MoveRepositoryArguments, Repository> context) throws InterruptedException {
            super.perform(context);

            // Importing these locally for ease of reading the rest of the code.
            MoveRepositoryArguments args = context.getArguments();
            String repositoryName = args.getRepositoryName();
            String beforeRepoName = args.getBeforeRepositoryName();

            // Convert these to repositories for easier manipulation below.
            Repository repositoryToMove = m_entityLocator.loadRequired(context, Type.repository);
            // This stays null when no before-name is given, which means the repository is
            // appended.
            Repository beforeRepository = null;

            // Make sure the beforeRepoName is valid if it was given.
            if (!StringUtil.isEmpty(beforeRepoName)) {
                assert beforeRepoName != null;
                // An unknown before-name fails with NoSuchRepository pointing at the
                // beforeRepositoryName argument. This happens before any reordering.
                beforeRepository = m_repositoryFactory.findByName(beforeRepoName);
                if (beforeRepository == null) {
                    throw EcException.code(ErrorCodes.NoSuchRepository).location(context.getArgumentSource(ArgumentName.beforeRepositoryName)).message("repository '" + beforeRepoName + "' doesn't exist").build();
                }
            }

            // Quick optimization.  Do not do anything if moving a repository to the
            // same position (i.e. if beforeRepoName == repositoryName)
            if (!repositoryName.equals(beforeRepoName)) {

                // Now we need to get the order of the repositories.
                List<Repository> listOfRepositories;
                // This is reached only when the two names differ, so naming the repository as its
                // own successor skips the query. A null before-name never equals the name, so
                // appending still runs.
                listOfRepositories =
                        m_dao.criteria(Type.repository)
                                .addOrder(Order.asc("position"))
                                .setComment("moveRepository")
                                .list();

                // If we got a list, move some things around.
                if (listOfRepositories != null) {

                    // Remove the repository we are moving from the list so that we can add it back to the right place.
                    listOfRepositories.remove(repositoryToMove);

                    // If beforeRepository is null (i.e. we are moving it to the end of the list)
                    // then add it to the end.  Otherwise, we want to find the position of the
                    // beforeRepository and insert the repositoryToMove right in front of it.
                    if (beforeRepository == null) {
                        // The repository is appended after the others.
                        listOfRepositories.add(repositoryToMove);
                    } else {
                        // The index is taken after the removal. For example, with [A,B,C,D],
                        // moving D before B gives [A,B,C], indexOf(B) = 1, and then [A,D,B,C].
                        listOfRepositories.add(listOfRepositories.indexOf(beforeRepository), repositoryToMove);
                    }
                }
                /*
                Exception NullPointerException might occur if listOfRepositories is null below, so we use assert
                 */
                assert listOfRepositories != null;
                // Repository positions are renumbered from the new list order.
                m_repositoryFactory.resetRepositoryPositions(listOfRepositories);
            }
            // The moved repository is returned even when its position was left unchanged.
            context.setOutcome(new SuccessWithResult(repositoryToMove));
        }


    }
