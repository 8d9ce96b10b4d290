package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ComponentFactory;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.Component;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base for operations on an application tier. Argument types must extend ApplicationTierArguments.
 */
abstract class AbstractApplicationTierOperation<A extends ApplicationTierArguments, R> extends AbstractApplicationOperation<A, R>
{
    /**
     * The componentFactory
     */
    @Lazywired
    private ComponentFactory m_componentFactory;

    protected AbstractApplicationTierOperation()
    {
    }

    /**
     * Create an instance with the specified argument type and entity type.
     *
     * @param cls        class object representing the argument type used by this operation
     */
    protected AbstractApplicationTierOperation(@NotNull Class<A> cls)
    {
        // Every instance built this way targets Type.applicationTier, so subclasses pass only
        // their argument class.
        super(cls, Type.applicationTier);
    }

    /**
     * Retrieve the Component associated with the specified Context.
     *
     * @param context the task Context.
     * @return the Component for the task Context.
     * @throws InterruptedException
     */
    public Component getComponent(OperationContext<ComponentApplicationTierArguments, Void> context) throws InterruptedException
    {
        // Fetch the necessary arguments from the Context
        ComponentApplicationTierArguments args = context.getArguments();

        // Get the ApplicationComponent by finding a Component with the specified componentName
        // associated with the Application.
        Component applicationComponent;

        // Without a componentProjectName, the component is looked up under the application in the
        // argument project. With one, it is looked up directly under that project and the
        // application name plays no part.
        if (args.getComponentProjectName() == null) {
           applicationComponent = m_entityLocator.loadRequired(context,
                                                               Type.component.specifier(Type.application.specifier(Type.project.specifier(args.getProjectName()),
                                                                                                              args.getApplicationName()),
                                                                                        args.getComponentName()));

        }
        else {
            applicationComponent = m_entityLocator.loadRequired(context,
                                                                Type.component.specifier(Type.project.specifier(args.getComponentProjectName()),
                                                                                         args.getComponentName()));
        }
        // A null lookup result becomes InvalidComponentRequest carrying the component name,
        // whichever branch was taken.
        if (applicationComponent == null) {
            throw EcException.code(ErrorCodes.InvalidComponentRequest)
                .message("Invalid component: %s. Either a component by that name was not found OR the component is scoped to another" +
                         " application.", args.getComponentName()).build();
        }
        return applicationComponent;
    }

    /**
     * Retrieve the ApplicationTier associated with the specified Context.
     *
     * @param context the task Context.
     * @return the ApplicationTier for the specified task Context.
     * @throws InterruptedException
     */
    public ApplicationTier getTier(OperationContext<ComponentApplicationTierArguments, Void> context) throws InterruptedException
    {
        ComponentApplicationTierArguments args = context.getArguments();

        // The tier is always resolved under the argument project and application, even when the
        // component came from another project. A null tier is guarded only by the assert, so it
        // reaches the caller when assertions are disabled.
        ApplicationTier tier = m_entityLocator.load(context,
                                                       Type.applicationTier.specifier(Type.application.specifier(Type.project.specifier(args.getProjectName()),
                                                                                                              args.getApplicationName()),
                                                                                        args.getApplicationTierName()));
        // tier must not be null
        assert tier != null;

        return tier;
    }
}
