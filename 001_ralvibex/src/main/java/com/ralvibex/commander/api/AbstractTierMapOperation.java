/*
 * Resolves the application tiers, environments and environment tiers named in tier-map operation
 * arguments by building nested type specifiers (project, then application or environment, then
 * tier) and loading each through the inherited entity locator's loadRequired. Application tier
 * lookups take the project from the project name. Environment and environment tier lookups take it
 * from the environment project name. The DAO and the two tier-map factories are wired lazily and
 * held in protected fields for subclasses. Two of the lookups need a context typed to
 * CreateOrModifyTierMapArguments, while getEnvironment accepts any TierMapArguments context.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.TierMapFactory;
import com.ralvibex.commander.dao.TierMappingFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.domain.TierMap;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

public class AbstractTierMapOperation <A extends TierMapArguments, R> extends EntityCrudSupport<A, R> {
    protected AbstractTierMapOperation() {
    }

    protected AbstractTierMapOperation(
            @NotNull Class<A> cls) {
        super(cls);
    }

    @Lazywired
    protected Dao m_dao;

    @Lazywired
    protected TierMapFactory m_tierMapFactory;

    @Lazywired
    protected TierMappingFactory m_tierMappingFactory;

    /**
     * Only the tier name comes from the caller; project and application names come from the
     * arguments. For example, project "P", application "A" and name "web" resolve the tier "web"
     * of application "A" in project "P".
     */
    public ApplicationTier getApplicationTier(OperationContext<CreateOrModifyTierMapArguments, TierMap> context, String name)
 throws InterruptedException {
        CreateOrModifyTierMapArguments args = context.getArguments();
        ApplicationTier at = m_entityLocator.loadRequired(context,
                Type.applicationTier.specifier(
                        Type.application.specifier(
                                Type.project.specifier(args.getProjectName()),
                                args.getApplicationName()),
                        name));
        // The assert runs only when assertions are enabled; otherwise a null from loadRequired
        // would be returned unchanged.
        assert at != null;
        return at;
    }

    /**
     * Here the name parameter is the environment name itself, and the project is the environment
     * project name, which may differ from the project argument used for application tiers.
     */
    public Environment getEnvironment(OperationContext<? extends TierMapArguments, ?> context, String name)
 throws InterruptedException {
        TierMapArguments args = context.getArguments();
        Environment env = m_entityLocator.loadRequired(context,
                Type.environment.specifier(
                        Type.project.specifier(args.getEnvironmentProjectName()),
                        name));
        return env;
    }

    /**
     * Unlike getEnvironment, the environment name comes from the arguments and the name parameter
     * names the tier within that environment.
     */
    public EnvironmentTier getEnvironmentTier(OperationContext<CreateOrModifyTierMapArguments, TierMap> context, String name)
 throws InterruptedException {
        CreateOrModifyTierMapArguments args = context.getArguments();
        EnvironmentTier et = m_entityLocator.loadRequired(context,
                Type.environmentTier.specifier(
                        Type.environment.specifier(
                                Type.project.specifier(args.getEnvironmentProjectName()),
                                args.getEnvironmentName()),
                        name));
        assert et != null;
        return et;
    }
}
