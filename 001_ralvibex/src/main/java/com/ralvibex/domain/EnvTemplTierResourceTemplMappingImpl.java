/*
 * Stores one row per pairing of an environment template tier with a resource template, with an
 * optional resource count. Its name joins the tier name and the resource template name. It
 * delegates the id and name of the resource template to that template.
 */
package com.ralvibex.domain;

import java.util.UUID;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "EnvTemplTierResourceTemplMapping")
@Table(name = "ec_env_templ_tier_resource_templ")
public class EnvTemplTierResourceTemplMappingImpl implements EnvTemplTierResourceTemplMapping {
    /**
     * Assigned by the persistence provider on save, so it is null before then.
     */
    @Id
    @GeneratedValue
    private UUID id;
    @ManyToOne(optional = false)
    private EnvironmentTemplateTierImpl environmentTemplateTier;
    @ManyToOne(optional = false)
    private ResourceTemplateImpl resourceTemplate;
    /**
     * Null means no count was given.
     */
    private Integer resourceCount;

    protected EnvTemplTierResourceTemplMappingImpl() {
    }

    public EnvTemplTierResourceTemplMappingImpl(@NotNull EnvironmentTemplateTier tier,
                                                @NotNull ResourceTemplate resourceTemplate, @Nullable Integer resourceCount) {
        // Both arguments must be the Impl classes, or the casts throw ClassCastException.
        environmentTemplateTier = (EnvironmentTemplateTierImpl) tier;
        this.resourceTemplate = (ResourceTemplateImpl) resourceTemplate;
        this.resourceCount = resourceCount;
    }

    @NotNull
    @Override
    public String getName() {
        // For tier "web" and template "tomcat" this gives "web-tomcat".
        return environmentTemplateTier.getName() + "-" + resourceTemplate.getName();
    }

    @NotNull
    public EnvironmentTemplateTier getEnvironmentTemplateTier() {
        return environmentTemplateTier;
    }

    @NotNull
    public ResourceTemplate getResourceTemplate() {
        return resourceTemplate;
    }

    @NotNull
    @Override
    public UUID getResourceTemplateId() {
        return resourceTemplate.getId();
    }

    @NotNull
    @Override
    public String getResourceTemplateName() {
        return resourceTemplate.getName();
    }

    @Nullable
    @Override
    public Integer getResourceCount() {
        return resourceCount;
    }

    @Override
    public void setResourceCount(@Nullable Integer resourceCount) {
        this.resourceCount = resourceCount;
    }
}
