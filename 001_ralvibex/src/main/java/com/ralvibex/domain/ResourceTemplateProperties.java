package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;

/**
 * The names under which resource templates, pools and the projects of provisioning plugins keep
 * what provisioning needs. A cloud provider (or configuration management) plugin project has a
 * property sheet named {@link #CLOUD_PROVISIONING_PLUGIN} (or {@link #CHEF_MANAGER_PLUGIN})
 * holding its {@link #DISPLAY_NAME} and, for each operation, the procedure that does it and the
 * names of the procedure's parameters that take the pool name, the count, and so on:
 * "&lt;sheet&gt;/operations/&lt;operation&gt;/procedureName" and
 * "&lt;sheet&gt;/operations/&lt;operation&gt;/parameterRefs/&lt;role&gt;". A resource template keeps
 * the parameters it passes to the provider under {@link #CLOUD_PARAMETER_CONTENT_ROOT} and those
 * it passes to configuration management under {@link #CM_PARAMETER_CONTENT_ROOT}.
 */
public enum ResourceTemplateProperties {
    CLOUD_PROVISIONING_PLUGIN("ec_cloudprovisioning_plugin"),
    CHEF_MANAGER_PLUGIN("ec_configuration_management_plugin"),
    DISPLAY_NAME("displayName"),
    CLOUD_PARAMETER_CONTENT_ROOT("ec_cloud_parameters"),
    CM_PARAMETER_CONTENT_ROOT("ec_cm_parameters"),
    OPERATIONS("operations"),
    PROCEDURE_NAME("procedureName"),
    PARAMETER_REFS("parameterRefs"),
    TEAR_DOWN("ec_tearDown"),
    cloudProvisionOperation("provision"),
    retireResourcePoolProcedure("retireResourcePool"),
    cfgMgrTearDownProcedure("cleanup"),
    resourcePoolParam("resourcePool"),
    countParam("count"),
    resourcePoolNameParam("resourcePoolName"),
    resourceNameParam("resourceName"),
    resTemplate("resourceTemplate");

    @NotNull private final String m_value;

    ResourceTemplateProperties(@NotNull String value) {
        m_value = value;
    }

    @NotNull
    public String getValue() {
        return m_value;
    }

    @NotNull
    @Override
    public String toString() {
        return m_value;
    }
}
