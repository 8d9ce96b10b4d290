/*
 * Lists the resource templates that one environment template tier refers to. The constructor
 * registers the environment template tier type as the only container. perform runs the base step,
 * then loads the tier through a specifier nested from the path arguments: project, then
 * environment template, then tier. Each of the tier's resource template mappings supplies a
 * template name, which the lazily wired ResourceTemplateFactory resolves within the project named
 * in the path. The resolved templates, one per mapping and in mapping order, form the success
 * outcome in the Info view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ResourceTemplateFactory;
import com.ralvibex.domain.EnvTemplTierResourceTemplMapping;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.ResourceTemplate;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Retrieve all resource templates in environment template tier",
        mode = CrudMode.READ
)
@Permission(privilege = Privilege.read, type = ResourceTemplate.class)
@RestMapping(
        value = "/projects/{projectName}/environmentTemplates"
                + "/{environmentTemplateName}"
                + "/environmentTemplateTiers"
                + "/{environmentTemplateTierName}"
                + "/resourceTemplates",
        resource = "resourceTemplate"
)
public class GetResourceTemplatesInEnvironmentTemplateTierOperation
        extends EntityCrudSupport<EnvironmentTemplateTierArguments, Collection<ResourceTemplate>> {
    //~ Instance fields --------------------------------------------------------

    @Lazywired private EnvironmentTemplateTier      m_environmentTemplateTier;
    @Lazywired private ResourceTemplateFactory m_resourceTemplateFactory;

    //~ Constructors -----------------------------------------------------------

    public GetResourceTemplatesInEnvironmentTemplateTierOperation() {
        // Only the environment template tier type is passed as the container, whereas the
        // project-level template listing passes the resource template type's own containers.
        super(EnvironmentTemplateTierArguments.class, new EntityType[]{Type.environmentTemplateTier});
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(
            @NotNull OperationContext<EnvironmentTemplateTierArguments, Collection<ResourceTemplate>> context)
            throws InterruptedException {
        super.perform(context);

        // The arguments are read once and reused for both the tier specifier and each template
        // lookup.
        final EnvironmentTemplateTierArguments args =
                context.getArguments();
        
        // The specifier is built from the inside out: the project name scopes the environment
        // template name, and that scopes the tier name. For example, project P, template T and
        // tier X address tier X of template T in project P.
        EnvironmentTemplateTier environmentTemplateTier =
                m_entityLocator.loadRequired(context,
                        Type.environmentTemplateTier.specifier(
                                Type.environmentTemplate.specifier(
                                        Type.project.specifier(args.getProjectName()),
                                        args.getEnvironmentTemplateName()),
                                args.getEnvironmentTemplateTierName()));
        // loadRequired is used rather than load, so the code below can assume a tier was found.
        assert environmentTemplateTier != null;
        
        // Resolve each tier mapping to its resource template in the same project
        Collection<EnvTemplTierResourceTemplMapping> envTemplTierResTemplMappings = environmentTemplateTier.getResourceTemplateMappings();
        // The list grows in mapping order, so the output follows the order of the tier's mappings.
        Collection<ResourceTemplate> resourceTemplates = new ArrayList<>();
        // With assertions disabled, a null mapping collection would fail at the for loop instead
        // of here.
        assert envTemplTierResTemplMappings != null;
        for (EnvTemplTierResourceTemplMapping envTemplTierResTemplMapping : envTemplTierResTemplMappings )
        {
            // The lookup uses the project name from the arguments, so each template is resolved in
            // the project named in the path. If two mappings name the same template, it is added
            // twice.
            ResourceTemplate resourceTemplate = m_resourceTemplateFactory.findByName(args.getProjectName(),
                    envTemplTierResTemplMapping.getResourceTemplateName());
            resourceTemplates.add(resourceTemplate);
        }

        // The Info view is used here, while the single-template read uses the Details view.
        context.setOutcome(new SuccessWithResult(resourceTemplates,
                    InfosetViews.Info.class));
    }
}
