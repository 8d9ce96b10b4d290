/*
 * Deletes a component under a project or an application, but refuses while any application tier
 * still lists it. perform runs the base step, loads the component and counts, with a Hibernate
 * query, the tiers whose components include it. A count above zero throws ComponentInUse.
 * Otherwise the component factory deletes it. A component that cannot be loaded gives success with
 * no query.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.Project;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.hibernate.Query;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@Api(description = "Deletes a component", mode = CrudMode.DELETE)
@Permission(type = Project.class, privilege = Privilege.modify)
@RestMappings({
        @RestMapping(method = HttpMethod.DELETE, value = "/projects/{projectName}/components/{componentName}"),
        @RestMapping(method = HttpMethod.DELETE, value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}"),
})
public class DeleteComponentOperation extends AbstractComponentOperation<ComponentArguments, Void> {

    // Used only to build the tier count query below.
    @Lazywired
    @NonNls
    private Dao m_dao;

    public DeleteComponentOperation() {
        super(ComponentArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<ComponentArguments, Void> context) throws InterruptedException {
        super.perform(context);

        Component component = m_entityLocator.load(context);

        // A missing component ends the request with success and no further database work.
        if (component == null) {
            context.setOutcome(new SuccessWithoutResult());
            return;
        }

        // The HQL counts ApplicationTier rows whose components collection contains this component.
        // setComment labels the generated SQL with the given name.
        Query query =
                m_dao.createQuery(""
                        + "SELECT COUNT(*) "
                        + "FROM   ApplicationTier tier "
                        + "WHERE  :component IN ELEMENTS(tier.components)")
                        .setParameter("component", component)
                        .setComment("countComponentsInApplicationTiers");
        // HQL returns COUNT(*) as a Long, so the cast and unboxing hold. For example, a component
        // listed in two tiers gives 2.
        long result = (Long) query.uniqueResult();

        // Any positive count blocks deletion. A component used by even one tier raises
        // ComponentInUse, naming it by its pretty name, and nothing is deleted.
        if (result > 0) {
            throw EcException
                    .code(ErrorCodes.ComponentInUse)
                    .message("Component '%s' is in use and cannot be deleted", component.getPrettyName())
                    .build();
        }

        m_componentFactory.delete(component);
        context.setOutcome(new SuccessWithoutResult());
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }


}
