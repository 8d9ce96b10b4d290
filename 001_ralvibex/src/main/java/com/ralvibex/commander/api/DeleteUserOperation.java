/*
 * Deletes a user by name, reached by a DELETE on the user path and requiring modify privilege on
 * the directory system object. After the parent's perform it reads the user name, provider name
 * and force flag, blocks deletion of the user named admin unless forced, looks the user up through
 * the directory manager, and deletes the user's mutable entity through the user factory if found.
 * The outcome is a success with no result whether or not a user was found, so deleting a missing
 * user is not an error.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.dao.UserFactory;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.domain.UserEntity;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * @noinspection UnusedDeclaration
 */

@Api(description = "Deletes a user.", mode = CrudMode.DELETE)
@Permission(privilege = Privilege.modify, type = SystemObject.class, systemType = "directory")
@RestMapping(value = "/users/{userName}", method = HttpMethod.DELETE)
public class DeleteUserOperation extends AbstractUserOperation<DeleteUserArguments, Void> {

    /*------------------------------------------------------------
     * INSTANCE VARIABLES
     *------------------------------------------------------------*/

    @Lazywired
    private UserFactory m_userFactory;

    /*------------------------------------------------------------
     * CONSTRUCTORS
     *------------------------------------------------------------*/

    public DeleteUserOperation() {
        // Gives the parent the delete-specific argument interface.
        super(DeleteUserArguments.class);
        // Marks this as a delete operation.
        setMode(CrudMode.DELETE);
    }

    /*------------------------------------------------------------
     * PUBLIC METHODS
     *------------------------------------------------------------*/

    @Override
    public void perform(@NotNull OperationContext<DeleteUserArguments, Void> context) throws InterruptedException {
        // The parent's steps run before the arguments are read.
        super.perform(context);

        // The arguments are read once and reused for the name, provider and force checks below.
        final DeleteUserArguments args = context.getArguments();
        // May be null, since the argument is optional.
        final String providerName = args.getProviderName();
        final String name = args.getUserName();

        // The admin user may only be deleted when forced
        if ("admin".equals(name) && !ConvertUtil.unbox(args.getForce())) {
            // Rejects with AccessDenied, pointing at the user name argument. The match is exact
            // and case-sensitive, so only "admin" is blocked; for example "admin" with force true
            // passes on to the lookup.
            throw EcException.code(ErrorCodes.AccessDenied).location(args.getPath(ArgumentName.userName)).
                    message("The admin user cannot be deleted").build();
        }

        // Finds the user by name within the given provider, through the directory manager.
        UserEntity userEntity = m_directoryManager.findUserEntity(name, providerName, false);
        // A missing user is skipped rather than reported, so repeating the delete still succeeds.
        if (userEntity != null) {
            // The factory deletes the mutable entity, not the object the lookup returned.
            m_userFactory.delete(userEntity.getMutableEntity());
        }

        // Records success for both the deleted and the not-found case.
        context.setOutcome(new SuccessWithoutResult());
    }

    /**
     * Adds nothing to the parent's validation.
     */
    @Override
    public void validateArguments(@NotNull OperationContext context) throws InterruptedException {
        super.validateArguments(context);
    }
}
