package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;

/**
 * The names of the properties and parameters that deployments use.
 */
public enum DeployProperties {
    /** The sheet of deployment settings of an object. */
    DEPLOY_ROOT_PROP("ec_deploy"),
    /** In that sheet, "1" while deploy notifiers are attached to the object. */
    NOTIFIER_STATUS_PROP("ec_notifierStatus"),
    /** The sheet of a component's content fields, given by its plugin's parameters. */
    DEPLOY_CONTENT_ROOT_PROP("ec_content_details"),
    /** The parameter of an application process that gives the version of a component. */
    VERSION_DEPLOY_PARAM("-version"),
    /** The parameter of an application process that says whether a component is deployed. */
    PARTIAL_DEPLOY_PARAM("-run"),
    /** The parameter of an application process that says whether to skip what is deployed. */
    SMART_DEPLOY_PARAM("ec_smartDeployOption"),
    /** The job property naming the snapshot a process job runs. */
    SNAPSHOT_JOB_PROPERTY("ec_snapshotName");

    @NotNull private final String m_value;

    DeployProperties(@NotNull String value) {
        m_value = value;
    }

    @NotNull
    public String getValue() {
        return m_value;
    }

    /**
     * The name of the parameter for the component, such as "web-version".
     */
    @NotNull
    public String getParamName(@NotNull String componentName) {
        return componentName + m_value;
    }

    @Override
    public String toString() {
        return m_value;
    }
}
