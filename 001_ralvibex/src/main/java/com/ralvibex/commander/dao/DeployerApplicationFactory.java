package com.ralvibex.commander.dao;

import com.ralvibex.domain.Application;
import com.ralvibex.domain.Deployer;
import com.ralvibex.domain.DeployerApplication;
import com.ralvibex.domain.DeployerApplicationImpl;
import com.ralvibex.domain.DeployerValidationRule;
import com.ralvibex.util.Lazywired;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds, orders and validates the applications of deployers.
 */
public class DeployerApplicationFactory {
    @Lazywired
    private ApplicationFactory m_applicationFactory;
    @Lazywired
    private SnapshotFactory m_snapshotFactory;

    /**
     * A new application of the deployer, last in its order.
     */
    @NotNull
    public DeployerApplication create(@NotNull Deployer deployer, @NotNull Application application) {
        DeployerApplication deployerApplication = new DeployerApplicationImpl(deployer, application);
        deployer.getDeployerApplications().add(deployerApplication);
        return deployerApplication;
    }

    /**
     * The deployer's application for the application, or for another revision of it.
     */
    @Nullable
    public DeployerApplication findByApplication(@NotNull Deployer deployer, @NotNull Application application) {
        for (DeployerApplication deployerApplication : deployer.getDeployerApplications()) {
            Application other = deployerApplication.getApplication();
            if (other.equals(application) || other.getName().equals(application.getName())
                    && other.getProject().equals(application.getProject())) {
                return deployerApplication;
            }
        }
        return null;
    }

    /**
     * The application as it now stands: the one a snapshot's copy was taken of.
     */
    @Nullable
    public Application getHeadApplication(@NotNull DeployerApplication deployerApplication) {
        Application application = deployerApplication.getApplication();
        return application.getRevisionId() == null ? application
                : m_applicationFactory.findByName(application.getProject().getName(), application.getName(), null);
    }

    /**
     * Moves the application to the position (from 1) among the deployer's.
     */
    public void setOrderIndex(@NotNull Deployer deployer, @NotNull DeployerApplication deployerApplication,
                              int orderIndex) {
        List<DeployerApplication> applications = deployer.getDeployerApplications();
        applications.remove(deployerApplication);
        applications.add(Math.max(0, Math.min(orderIndex - 1, applications.size())), deployerApplication);
    }

    /**
     * What the application breaks: it must name a process of its application and, when it names
     * one, a snapshot of it.
     */
    @NotNull
    public Collection<DeployerValidationRule.ValidationError> validate(@NotNull DeployerApplication deployerApplication) {
        Collection<DeployerValidationRule.ValidationError> errors = new ArrayList<>();
        Application application = deployerApplication.getApplication();
        String processName = deployerApplication.getProcessName();
        if (processName == null) {
            errors.add(new DeployerValidationRule.ValidationError("MissingProcess",
                    "No process is given for application '" + application.getName() + "'"));
        } else if (application.getProcess(processName) == null) {
            errors.add(new DeployerValidationRule.ValidationError("NoSuchProcess",
                    "No process '" + processName + "' in application '" + application.getName() + "'"));
        }
        Application head = getHeadApplication(deployerApplication);
        String snapshotName = deployerApplication.getSnapshotName();
        if (snapshotName != null && (head == null || m_snapshotFactory.findByName(head, snapshotName) == null)) {
            errors.add(new DeployerValidationRule.ValidationError("NoSuchSnapshot",
                    "No snapshot '" + snapshotName + "' of application '" + application.getName() + "'"));
        }
        return errors;
    }
}
