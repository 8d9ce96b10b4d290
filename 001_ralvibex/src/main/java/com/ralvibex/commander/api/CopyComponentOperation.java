/*
 * Copies a component into a project or one of its applications under a new name, and can also
 * attach the copy to an application tier. validateArguments rejects a tier given without a target
 * application, and rejects a new name already used in the target. perform then loads the source
 * and the destination through the entity locator and clones the component with a Cloner bean taken
 * from the Spring context. It adjusts the copy's process steps and description and returns the
 * copy as the success result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.clone.Cloner;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ComponentFactory;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Project;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.context.ApplicationContext;

@Api(
    description = "Allows easily create newer components based on existing ones",
    mode = CrudMode.UPDATE)
@Permissions({
    @Permission(
        modes = CrudMode.UPDATE,
        privilege = Privilege.modify,
        type = Application.class),
    @Permission(
        modes = CrudMode.UPDATE,
        privilege = Privilege.modify,
        type = Project.class),
    @Permission(
        modes = CrudMode.UPDATE,
        privilege = Privilege.modify,
        type = Component.class)
})
@RestMapping(
    value = "/copyComponent",
    method = HttpMethod.POST,
    parameters = "request=copyComponent",
    resource = "component")
public class CopyComponentOperation extends EntityCrudSupport<CopyComponentArguments, Component> {
    // Used only to fetch a Cloner bean on each perform call, rather than holding one injected
    // Cloner.
    @Lazywired
    private ApplicationContext m_applicationContext;

    @Lazywired
    private ComponentFactory m_componentFactory;

    public CopyComponentOperation() {
        super(CopyComponentArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<CopyComponentArguments, Component> context)
        throws InterruptedException {

        CopyComponentArguments args = context.getArguments();

        String fromApplicationName = args.getFromApplicationName();
        String toApplicationName = args.getToApplicationName();
        String newComponentName = args.getNewComponentName();
        String applicationTierName = args.getApplicationTierName();

        // With no source application name, the component is looked up directly under the project;
        // otherwise it is looked up under the named application inside that project.
        Component component;
        if (fromApplicationName == null) {
            component =
                m_entityLocator.loadRequired(
                    context, Type.component.specifier(Type.project.specifier(args.getProjectName()), args.getComponentName()));
        } else {
            component =
                m_entityLocator.loadRequired(
                    context,
                    Type.component.specifier(
                        Type.application.specifier(Type.project.specifier(args.getProjectName()), fromApplicationName), args.getComponentName()));
        }
        assert component != null;

        // The destination is the project itself when no target application is named, otherwise
        // that application; an entity that cannot be found fails inside loadRequired.
        Entity destination;
        if (toApplicationName == null) {
            destination =
                m_entityLocator.loadRequired(
                    context, Type.project.specifier(args.getProjectName()));
        } else {
            destination =
                m_entityLocator.loadRequired(
                    context,
                    Type.application.specifier(Type.project.specifier(args.getProjectName()), toApplicationName));
        }

        Cloner cloner = m_applicationContext.getBean(Cloner.class);
        // The copy takes the new component name and is placed under the destination entity chosen
        // above.
        Component copy = cloner.clone(context, component, newComponentName, destination, false);
        assert copy != null;

        // The factory receives both the copy and its new name, so the copy's process-step actual
        // parameters are updated for that name before the copy is returned.
        m_componentFactory.updateProcessStepsActualParameters(copy,newComponentName);
        // Overwrites whatever description the clone carried over with the value from the
        // arguments.
        copy.setDescription(args.getDescription());

        // Whenever a tier name is given, toApplicationName is non-null here, because
        // validateArguments throws MissingArgument otherwise; the tier is resolved by project,
        // target application and tier name.
        if (applicationTierName != null) {
            ApplicationTier applicationTier =
                m_entityLocator.loadRequired(
                    context,
                    Type.applicationTier.specifier(
                        Type.application.specifier(Type.project.specifier(args.getProjectName()), toApplicationName), applicationTierName));
            assert applicationTier != null;

            applicationTier.addComponent(copy);
        }
        // When the source sat directly under the project but the copy landed in an application,
        // any formal parameters carried over by the clone are cleared; a null parameter collection
        // is left alone.
        if (component.getApplication() == null && copy.getApplication() != null ) {
            if (copy.getFormalParameters()!=null) {
                copy.getFormalParameters().clear();
            }
        }
        context.setOutcome(new SuccessWithResult(copy));
    }

    @Override
    public void validateArguments(
            @NotNull OperationContext<CopyComponentArguments, Component> context)
            throws InterruptedException {
        // Base validation runs first, then the tier and application pairing check, then the
        // duplicate-name check.
        super.validateArguments(context);
        CopyComponentArguments args = context.getArguments();

        // Example: applicationTierName "web" with toApplicationName null fails here, and the error
        // points at the toApplicationName argument.
        if (args.getApplicationTierName() != null && args.getToApplicationName() == null) {
            throw EcException.code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.toApplicationName))
                    .message("Argument %s must be specified if %s defined",
                            ArgumentName.toApplicationName,
                            ArgumentName.applicationTierName)
                    .build();
        }
        Component cmp;
        String toApplicationName = args.getToApplicationName();
        String componentNewName = args.getNewComponentName();

        // The duplicate search looks in the same place the copy will go: the project when no
        // target application is named, otherwise that application.
        if (toApplicationName == null) {
            cmp = m_componentFactory.findByName(args.getProjectName(), componentNewName, null, null);
        } else {
            cmp = m_componentFactory.findByName(args.getProjectName(), componentNewName, toApplicationName, null);
        }

        // Any existing component with the new name in the target fails with
        // DuplicateComponentName, located at the newName argument.
        if (cmp != null) {
            throw EcException.code(ErrorCodes.DuplicateComponentName)
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("Component '%s' already exists", componentNewName)
                    .build();
        }
    }
}
