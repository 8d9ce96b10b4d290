/*
 * Embeddable record of one component a deployment used and the component process it ran. It copies
 * the names and ids from those entities at construction rather than holding references to them.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import java.util.UUID;

import javax.persistence.Embeddable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A component a deployment deployed, and the process of the component it ran.
 */
@Embeddable
public class DeploymentDetailsItem {
    private String componentName;
    private UUID componentId;
    private String componentProcessName;
    private UUID componentProcessId;

    /**
     * For JPA only; it leaves every field null.
     */
    protected DeploymentDetailsItem() {
    }

    public DeploymentDetailsItem(@NotNull Component component, @NotNull Process componentProcess) {
        componentName = component.getName();
        componentId = component.getId();
        componentProcessName = componentProcess.getName();
        componentProcessId = componentProcess.getId();
    }

    @Infoset
    @NotNull
    public String getComponentName() {
        return componentName;
    }

    @Infoset
    @Nullable
    public UUID getComponentId() {
        return componentId;
    }

    /**
     * The ids can be replaced or cleared separately, while the names stay as copied; this is why
     * getComponentId and getComponentProcessId are nullable.
     */
    public void setComponentId(@Nullable UUID componentId) {
        this.componentId = componentId;
    }

    @Infoset
    @NotNull
    public String getComponentProcessName() {
        return componentProcessName;
    }

    @Infoset
    @Nullable
    public UUID getComponentProcessId() {
        return componentProcessId;
    }

    public void setComponentProcessId(@Nullable UUID componentProcessId) {
        this.componentProcessId = componentProcessId;
    }
}
