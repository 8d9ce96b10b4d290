/*
 * Lists every tier of one environment template, optionally attaching a resource template to each.
 * perform loads the template named by the arguments and drains the factory's tier iterator into a
 * list. Only afterwards, when the include flag converts to true, does it look up a resource
 * template for each tier. The collected tiers are returned as the success outcome with the Details
 * view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.EnvironmentTemplateFactory;
import com.ralvibex.commander.dao.ResourceTemplateFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.EnvTemplTierResourceTemplMapping;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.ResourceTemplate;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
    description = "Retrieve all environment template tiers in an environment template.",
    mode = CrudMode.READ
)
@RestMapping(
    value = "/projects/{projectName}/environmentTemplates/{environmentTemplateName}/environmentTemplateTiers",
    resource = "environmentTemplateTier" 
)
public class GetEnvironmentTemplateTiersOperation
        extends EntityCrudSupport<GetEnvironmentTemplateTiersArguments, Collection<EnvironmentTemplateTier>> {

    /**
     * Supplies the tier iterator read in perform.
     */
    @Lazywired
    private EnvironmentTemplateFactory m_environmentTemplateFactory;

    /**
     * Resolves resource templates by id when details are requested.
     */
    @Lazywired
    private ResourceTemplateFactory m_resourceTemplateFactory;

    public GetEnvironmentTemplateTiersOperation() {
        super(GetEnvironmentTemplateTiersArguments.class, Type.environmentTemplateTier.getContainers());
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GetEnvironmentTemplateTiersArguments,
                        Collection<EnvironmentTemplateTier>> context) throws InterruptedException {
        super.perform(context);
        GetEnvironmentTemplateTiersArguments args = context.getArguments();
        EnvironmentTemplate environmentTemplate =  (EnvironmentTemplate) m_entityLocator.loadRequired(context);

        Collection<EnvironmentTemplateTier> results = new ArrayList<EnvironmentTemplateTier>();
        // The nullable flag is converted to a primitive here; only true triggers the resource
        // template lookups below.
        boolean isIncludeTemplateDetails = ConvertUtil.unbox(args.isIncludeTemplateDetails());

        // try-with-resources closes the ResultsIterator once every tier has been copied out, so
        // the lookups below work on the collected list after the iterator is released.
        try (ResultsIterator<EnvironmentTemplateTier> environmentTemplateTiers =
                 m_environmentTemplateFactory.findEnvironmentTemplateTiers(context, environmentTemplate)) {
            for (EnvironmentTemplateTier environmentTemplateTier : environmentTemplateTiers) {
                results.add(environmentTemplateTier);
            }
        }
        // Tiers are changed in place: setResourceTemplate stores the looked-up template, which is
        // null for a tier with no mappings.
        if (isIncludeTemplateDetails) {
            for(EnvironmentTemplateTier result: results) {
                ResourceTemplate resourceTemplate = getResourceTemplateOfEnvTemplateTier(result);
                result.setResourceTemplate(resourceTemplate);
            }
        }
        context.setOutcome(new SuccessWithResult(results, InfosetViews.Details.class));
    }

    /**
     * Loads the resource template whose id is held by one of the tier's mappings. The set is
     * copied into a list only to take element 0, so with several mappings the one used depends on
     * the set's iteration order. Returns null when the mapping set is null or empty.
     */
    private ResourceTemplate getResourceTemplateOfEnvTemplateTier(EnvironmentTemplateTier environmentTemplateTier) {
        ResourceTemplate resourceTemplate = null;
        Set<EnvTemplTierResourceTemplMapping> resourceTemplateMappings = environmentTemplateTier
                                                                             .getResourceTemplateMappings();
        if (resourceTemplateMappings != null && !resourceTemplateMappings.isEmpty()) {
            List<EnvTemplTierResourceTemplMapping> resourceTemplateMappingsList =
                                                        new ArrayList<>(resourceTemplateMappings);
            EnvTemplTierResourceTemplMapping envTemplTierResourceTemplMapping = resourceTemplateMappingsList.get(0);
            UUID resourceTemplateId = envTemplTierResourceTemplMapping.getResourceTemplateId();
            resourceTemplate = m_resourceTemplateFactory.findById(resourceTemplateId);
        }
        return resourceTemplate;
    }

}
