/*
 * Returns the resources attached to one environment template tier, which is named by project,
 * template and tier names taken from the request path. perform runs the base step and loads the
 * tier with loadRequired through a nested specifier. It then copies the values of the tier's
 * resource map into a new list and returns them with the Info view. No per-resource permission
 * check is made inside perform; every resource in the map is returned.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.Resource;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Retrieve all resources in an environment template tier.",
        mode = CrudMode.READ
)
@Permission(type = EnvironmentTemplateTier.class, privilege = Privilege.read)
@RestMapping(value = "/projects/{projectName}/environmentTemplates/{environmentTemplateName}/environmentTemplateTiers/{environmentTemplateTierName}/resources",
        resource = "resource")
public class GetResourcesInEnvironmentTemplateTierOperation
    extends EntityCrudSupport<EnvironmentTemplateTierArguments, Collection<Resource>> {

    public GetResourcesInEnvironmentTemplateTierOperation() {
        // Registers the environment template tier entity type with the base class and marks the
        // operation read-only.
        super(EnvironmentTemplateTierArguments.class, new EntityType[]{Type.environmentTemplateTier});
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<EnvironmentTemplateTierArguments, Collection<Resource>> context)
        throws InterruptedException {

        super.perform(context);

        EnvironmentTemplateTierArguments args = context.getArguments();

        // The specifier is built from the inside out: the project name becomes a project
        // specifier, which wraps into a template specifier, which wraps into a tier specifier. For
        // example, project "P", template "T" and tier "web" select tier "web" of template "T" in
        // project "P".
        EnvironmentTemplateTier environmentTemplateTier = (EnvironmentTemplateTier) m_entityLocator.loadRequired(context,
            Type.environmentTemplateTier.specifier(
                Type.environmentTemplate.specifier(
                    Type.project.specifier(args.getProjectName()),
                    args.getEnvironmentTemplateName()),
                args.getEnvironmentTemplateTierName()));
        // This assert is checked only when assertions are enabled; it records that loadRequired is
        // expected to return a tier here.
        assert environmentTemplateTier != null;
        // The map's String keys are not used; only its values reach the result.
        Map<String, Resource> resourceMap = environmentTemplateTier.getResources();
        Collection<Resource> resources = new ArrayList<>(resourceMap.size());
        // The result order follows the map's iteration order, and an empty map gives an empty
        // list.
        resources.addAll(resourceMap.entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toList()));
        context.setOutcome(new SuccessWithResult<>(resources, InfosetViews.Info.class));
    }
}
