/*
 * Removes the mapping between a resource template and an environment template tier in a project,
 * exposed as a DELETE and requiring modify privilege on the tier. perform runs the base class
 * step, loads the tier through project, template and tier specifiers, loads the resource template
 * under the same project, then asks the template tier factory to remove the mapping. Whether or
 * not a mapping existed, a debug message records which case occurred and the operation reports
 * success without a result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.ResourceTemplate;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"UnusedDeclaration"})
@Api(
        description = "Removes the given resource template from the " +
                      "given environment template tier."
)
@Permission(
        privilege = Privilege.modify,
        type = EnvironmentTemplateTier.class
)
@RestMapping(
        resource = "resourceTemplate",
        value = "/projects/{projectName}/environmentTemplates/{environmentTemplateName}/" +
                "environmentTemplateTiers/{environmentTemplateTierName}/resourceTemplates/{resourceTemplateName}",
        method = HttpMethod.DELETE
)
public class RemoveResourceTemplateFromEnvironmentTemplateTierOperation
        extends AbstractEnvironmentTemplateTierOperation<RemoveResourceTemplateFromEnvironmentTemplateTierArguments, Void> {

    //dependencies
    @Lazywired
    private ResourceFactory m_resourceFactory;

    // constructors

    public RemoveResourceTemplateFromEnvironmentTemplateTierOperation() {
        super(RemoveResourceTemplateFromEnvironmentTemplateTierArguments.class);
        setMode(CrudMode.UPDATE);
    }

    // Static logger shared by all instances; declaring it after the constructor does not change
    // when it is initialised, since static fields are set up when the class loads.
    private static final Log log =
                LogFactory.getLog(RemoveResourceTemplateFromEnvironmentTemplateTierOperation.class);

    // action

    public void perform(
            @NotNull final OperationContext<RemoveResourceTemplateFromEnvironmentTemplateTierArguments, Void> context
    ) throws InterruptedException {
        super.perform(context);

        final RemoveResourceTemplateFromEnvironmentTemplateTierArguments args = context.getArguments();

        final EnvironmentTemplateTier environmentTemplateTier =
                m_entityLocator.load(
                        context,
                        Type.environmentTemplateTier.specifier(
                                Type.environmentTemplate.specifier(
                                        Type.project.specifier(args.getProjectName()),
                                            args.getEnvironmentTemplateName()),
                                            args.getEnvironmentTemplateTierName()));

        // Unlike the tier, which is scoped through its template, the resource template is looked
        // up directly under the project named in the arguments.
        final ResourceTemplate resourceTemplate =
                m_entityLocator.load(
                        context,
                        Type.resourceTemplate.specifier(
                            Type.project.specifier(args.getProjectName()),
                                args.getResourceTemplateName()));

        // Checked only with assertions enabled; the getName calls in the log messages below rely
        // on both values being non-null.
        assert environmentTemplateTier != null;
        assert resourceTemplate != null;

        // Attempt to remove the resource template from the environment template tier
        boolean result = m_environmentTemplateTierFactory.
                            removeResourceTemplateMapping(environmentTemplateTier, resourceTemplate);

        // A false result is treated as the template not being mapped to the tier, which is logged
        // but not reported as a failure.
        if (result) {
            // The level check avoids building the concatenated message when debug logging is off.
            if (log.isDebugEnabled()) {
                log.debug("Successfully removed resource template:" + resourceTemplate.getName()
                        + " from environmentTemplateTier: " + environmentTemplateTier.getName());
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Resource template:" + resourceTemplate.getName()
                        + " doesn't exist in environmentTemplateTier: " + environmentTemplateTier.getName());
           }
        }

        // ship it
        context.setOutcome(new SuccessWithoutResult());
    }

    // labels

    /**
     * Describe what the operation does when log level is set to info.
     */
    @NotNull
    public String getLabel(@NotNull final OperationContext context) {
        // No operation-specific label; the base class text is returned unchanged.
        return super.getLabel(context);
    }

}
