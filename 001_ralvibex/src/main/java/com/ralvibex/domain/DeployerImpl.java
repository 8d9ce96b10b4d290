/*
 * Persists a deployer in the table ec_deployer, attached to a release or a project, with an
 * ordered list of deployer applications. That list writes the deployer_id join column and the
 * application_index order column, so reordering the list reorders the rows and removing from it
 * deletes the application. Per-stage views are built from the list by asking each application for
 * its configuration of that stage.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "Deployer")
@Table(name = "ec_deployer")
public class DeployerImpl extends AbstractEntity implements Deployer {
    public static final EntityType TYPE = Type.deployer;

    @Column(nullable = false)
    private String name;
    @ManyToOne
    private ReleaseImpl release;
    @ManyToOne
    private ProjectImpl project;
    @OneToMany(targetEntity = DeployerApplicationImpl.class, cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "deployer_id")
    @OrderColumn(name = "application_index")
    private List<DeployerApplication> deployerApplications = new ArrayList<>();

    protected DeployerImpl() {
    }

    /**
     * A new deployer of the release, or of the project when the container is one.
     */
    public DeployerImpl(@NotNull DeployerContainer container, @NotNull String name) {
        setId(UUID.randomUUID());
        // Any container that is not a Release is cast to ProjectImpl, so another kind throws
        // ClassCastException. Only one of release and project is set here.
        if (container instanceof Release) {
            release = (ReleaseImpl) container;
        } else {
            project = (ProjectImpl) container;
        }
        this.name = name;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    @Nullable
    @Override
    public Release getRelease() {
        return release;
    }

    @Override
    public void setRelease(@Nullable Release release) {
        this.release = (ReleaseImpl) release;
    }

    @Infoset
    @Nullable
    public String getReleaseName() {
        return release == null ? null : release.getName();
    }

    @Nullable
    public Project getProject() {
        // A release's project takes precedence over the project field; with neither set, the
        // result is null.
        return release != null ? release.getProject() : project;
    }

    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    @Override
    public List<DeployerApplication> getDeployerApplications() {
        return deployerApplications;
    }

    @Override
    public void removeDeployerApplication(@NotNull DeployerApplication deployerApplication) {
        deployerApplications.remove(deployerApplication);
    }

    @NotNull
    @Override
    public Collection<DeployerConfiguration> getDeployerConfigurations(@NotNull String stageName) {
        // Keeps the list order and skips applications with no configuration for the stage. For
        // example, three applications where only the first and third have a "QA" configuration
        // give those two configurations, in that order.
        return deployerApplications.stream().map(application -> application.getDeployerConfiguration(stageName))
                .filter(Objects::nonNull).collect(Collectors.toList());
    }
}
