/*
 * Persists one application of a deployer as a JPA entity in the table ec_deployer_application. It
 * holds the deployer, the application, the process and snapshot names, and a map of per-stage
 * configurations keyed by stage name. The deployer's list owns the deployer_id column, so this
 * side maps it read-only. The position shown is read from that list. The head application and the
 * validation errors are transient: they are set on the object and never stored.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapKey;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "DeployerApplication")
@Table(name = "ec_deployer_application")
public class DeployerApplicationImpl extends AbstractEntity implements DeployerApplication {
    public static final EntityType TYPE = Type.deployerApplication;

    @ManyToOne
    @JoinColumn(name = "deployer_id", insertable = false, updatable = false)
    private DeployerImpl deployer;
    /**
     * optional = false makes the application required in the mapping; getApplicationName and
     * getApplicationProjectName dereference it without a null check.
     */
    @ManyToOne(optional = false)
    private ApplicationImpl application;
    private String processName;
    private String snapshotName;
    private int applicationOrderIndex;
    @OneToMany(targetEntity = DeployerConfigurationImpl.class, mappedBy = "deployerApplication",
            cascade = CascadeType.ALL, orphanRemoval = true)
    @MapKey(name = "stageName")
    private Map<String, DeployerConfiguration> deployerConfigurations = new LinkedHashMap<>();
    @Transient
    private Application headApplication;
    @Transient
    private Collection<DeployerValidationRule.ValidationError> validationErrors;

    /**
     * For JPA only; it leaves the id and all links unset for the provider to fill.
     */
    protected DeployerApplicationImpl() {
    }

    /**
     * Gives the entity a random UUID at creation, so it has its identity before it is persisted.
     * The casts require the Impl classes; any other Deployer or Application implementation throws
     * ClassCastException.
     */
    public DeployerApplicationImpl(@NotNull Deployer deployer, @NotNull Application application) {
        setId(UUID.randomUUID());
        this.deployer = (DeployerImpl) deployer;
        this.application = (ApplicationImpl) application;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @NotNull
    @Override
    public Deployer getDeployer() {
        return deployer;
    }

    @NotNull
    @Override
    public Application getApplication() {
        return application;
    }

    @Infoset
    @NotNull
    @Override
    public String getApplicationName() {
        return application.getName();
    }

    @Infoset
    @NotNull
    @Override
    public String getApplicationProjectName() {
        return application.getProject().getName();
    }

    /**
     * The application's project is its own: a name given is not stored.
     */
    @Override
    public void setApplicationProjectName(@Nullable String applicationProjectName) {
        // the project is the application's
    }

    @Infoset
    @Nullable
    @Override
    public String getProcessName() {
        return processName;
    }

    @Override
    public void setProcessName(@Nullable String processName) {
        this.processName = processName;
    }

    @Infoset
    @Nullable
    @Override
    public String getSnapshotName() {
        return snapshotName;
    }

    @Override
    public void setSnapshotName(@Nullable String snapshotName) {
        this.snapshotName = snapshotName;
    }

    /**
     * The application's position (from 1) among its deployer's, as they are now.
     */
    @Infoset
    public int getOrderIndex() {
        // Computed from the deployer's list at call time, so reordering that list changes the
        // result. For example, the third entry gives 3. If this object is not in the list, indexOf
        // returns -1 and the result is 0.
        return deployer.getDeployerApplications().indexOf(this) + 1;
    }

    @Override
    public void setApplicationOrderIndex(int applicationOrderIndex) {
        this.applicationOrderIndex = applicationOrderIndex;
    }

    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    @Override
    public Map<String, DeployerConfiguration> getDeployerConfigurations() {
        return deployerConfigurations;
    }

    @Nullable
    @Override
    public DeployerConfiguration getDeployerConfiguration(@NotNull String stageName) {
        return deployerConfigurations.get(stageName);
    }

    @Override
    public void removeDeployerConfiguration(@NotNull DeployerConfiguration deployerConfiguration) {
        // Removes through the values view, so the entry goes whatever its stage key is;
        // orphanRemoval then deletes the configuration.
        deployerConfigurations.values().remove(deployerConfiguration);
    }

    @Infoset
    @Nullable
    public String getHeadApplicationName() {
        // Null until a head application is set on this object.
        return headApplication == null ? null : headApplication.getName();
    }

    @Override
    public void setHeadApplication(@Nullable Application headApplication) {
        this.headApplication = headApplication;
    }

    @Infoset(name = "validationError", unwrap = true)
    @Nullable
    public Collection<DeployerValidationRule.ValidationError> getValidationErrors() {
        return validationErrors;
    }

    @Override
    public void setValidationErrors(@Nullable Collection<DeployerValidationRule.ValidationError> validationErrors) {
        this.validationErrors = validationErrors;
    }
}
