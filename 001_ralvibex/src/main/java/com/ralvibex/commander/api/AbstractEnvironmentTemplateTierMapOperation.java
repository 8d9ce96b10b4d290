/*
 * Gives subclasses the lazily wired DAO and tier-map factories, plus three helpers that each load
 * one required entity through the inherited m_entityLocator. Each helper builds a nested specifier
 * from the operation's arguments and the name it is given. Application tiers are resolved under
 * the project name. Environment templates and their tiers are resolved under the environment
 * project name, so the two sides of a map can live in different projects. The helpers only read
 * the context's arguments and keep no state.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.EnvironmentTemplateTierMapFactory;
import com.ralvibex.commander.dao.EnvironmentTemplateTierMappingFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.EnvironmentTemplateTierMap;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 *
 * @param <A>       Parameters passed in to the operation
 * @param <R>       Returned type of the operation
 */
public class AbstractEnvironmentTemplateTierMapOperation<A extends EnvironmentTemplateTierMapArguments, R> extends
                                                                        EntityCrudSupport<A, R> {

    @Lazywired
    protected Dao m_dao;

    @Lazywired
    protected EnvironmentTemplateTierMapFactory m_environmentTemplateTierMapFactory;

    @Lazywired
    protected EnvironmentTemplateTierMappingFactory m_environmentTemplateTierMappingFactory;
    
    /**
     * Unlike the other constructor, this one passes no argument class to the superclass.
     */
    protected AbstractEnvironmentTemplateTierMapOperation() {
    }
    
    protected AbstractEnvironmentTemplateTierMapOperation(@NotNull Class<A> cls) {
        super(cls);
    }    
    
    public ApplicationTier getApplicationTier(
            OperationContext<? extends EnvironmentTemplateTierMapArguments, EnvironmentTemplateTierMap> context,
            String applicationTierName)
            throws InterruptedException {
        EnvironmentTemplateTierMapArguments args = context.getArguments();
        // The specifier nests from the outside in: project, then application, then tier. For
        // example, projectName "P", applicationName "A" and tier name "T" target tier T of
        // application A in project P.
        ApplicationTier tier = m_entityLocator.loadRequired(
                context,
                Type.applicationTier
                    .specifier(
                            Type.application.specifier(Type.project.specifier(args.getProjectName()),
                            args.getApplicationName()), applicationTierName));        
        return tier;
    }
    
    public EnvironmentTemplate getEnvironmentTemplate (OperationContext<? extends EnvironmentTemplateTierMapArguments,
                                                        ?> context, String environmentTemplateName)
                                                                                        throws InterruptedException {
        EnvironmentTemplateTierMapArguments args = context.getArguments();
        // Uses the environment project name rather than projectName, while the template name comes
        // from the caller.
        EnvironmentTemplate environmentTemplate =
            m_entityLocator.loadRequired(context, Type.environmentTemplate
                                            .specifier(Type.project.specifier(args.getEnvironmentProjectName()),
                                                       environmentTemplateName));
        return environmentTemplate;
    }        

    public EnvironmentTemplateTier getEnvironmentTemplateTier(
            OperationContext<? extends EnvironmentTemplateTierMapArguments, EnvironmentTemplateTierMap> context,
            String environmentTemplateTierName)
            throws InterruptedException {
        EnvironmentTemplateTierMapArguments args = context.getArguments();
        // The template name is read from the arguments here, not passed in. Only the tier name
        // varies between calls, so every tier found this way belongs to the same template.
        EnvironmentTemplateTier et = m_entityLocator.loadRequired(
                context,
                Type.environmentTemplateTier
                    .specifier(Type.environmentTemplate.specifier(
                            Type.project.specifier(args.getEnvironmentProjectName()),
                            args.getEnvironmentTemplateName()), environmentTemplateTierName));

        return et;
    }
}
