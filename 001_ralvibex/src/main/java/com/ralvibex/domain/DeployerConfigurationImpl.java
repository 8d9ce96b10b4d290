/*
 * Persists one stage's configuration of a deployer application in the table
 * ec_deployer_configuration. It owns the many-to-one link back to the application, whose map keys
 * configurations by stageName. The actual parameters live in a property sheet that is saved and
 * deleted together with the configuration. The parameters to validate and the validation errors
 * are transient fields, only set and read on the object.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "DeployerConfiguration")
@Table(name = "ec_deployer_configuration")
public class DeployerConfigurationImpl extends AbstractEntity implements DeployerConfiguration {
    public static final EntityType TYPE = Type.deployerConfiguration;

    /**
     * Owning side of DeployerApplicationImpl's mappedBy map: the foreign key is written from this
     * field, so a configuration that is only put into the application's map is not linked until
     * this field is set as well.
     */
    @ManyToOne
    private DeployerApplicationImpl deployerApplication;
    /**
     * Required because the application's map uses it as the key. Changing it after the
     * configuration is in a map does not re-key the existing map entry.
     */
    @Column(nullable = false)
    private String stageName;
    private String environmentName;
    private String environmentTemplateName;
    private String envProjectName;
    /**
     * Cascade ALL with orphanRemoval: replacing this sheet or setting it to null deletes the old
     * sheet row.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, targetEntity = PropertySheetImpl.class)
    private PropertySheet actualParameters;
    @Transient
    private Map<String, String> actualParametersToValidate;
    @Transient
    private Collection<DeployerValidationRule.ValidationError> validationErrors;

    /**
     * Public and assigns an id, unlike DeployerApplicationImpl's protected constructor, so every
     * instance, including those JPA loads, first gets a random UUID.
     */
    public DeployerConfigurationImpl() {
        setId(UUID.randomUUID());
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    /**
     * A configuration is known by its stage's name.
     */
    @NotNull
    @Override
    public String getName() {
        // Returns stageName, so it stays null until setStageName is called, despite the @NotNull.
        return stageName;
    }

    @NotNull
    @Override
    public DeployerApplication getDeployerApplication() {
        return deployerApplication;
    }

    @Override
    public void setDeployerApplication(@NotNull DeployerApplication deployerApplication) {
        // The cast requires a DeployerApplicationImpl; any other implementation throws
        // ClassCastException.
        this.deployerApplication = (DeployerApplicationImpl) deployerApplication;
    }

    @Infoset
    @Nullable
    public String getApplicationName() {
        // Null-checked because the link is unset on a newly constructed configuration.
        return deployerApplication == null ? null : deployerApplication.getApplicationName();
    }

    @Infoset
    @NotNull
    @Override
    public String getStageName() {
        return stageName;
    }

    @Override
    public void setStageName(@NotNull String stageName) {
        this.stageName = stageName;
    }

    @Infoset
    @Nullable
    @Override
    public String getEnvironmentName() {
        return environmentName;
    }

    @Override
    public void setEnvironmentName(@Nullable String environmentName) {
        this.environmentName = environmentName;
    }

    @Infoset
    @Nullable
    @Override
    public String getEnvironmentTemplateName() {
        return environmentTemplateName;
    }

    @Override
    public void setEnvironmentTemplateName(@Nullable String environmentTemplateName) {
        this.environmentTemplateName = environmentTemplateName;
    }

    @Infoset
    @Nullable
    @Override
    public String getEnvProjectName() {
        return envProjectName;
    }

    @Override
    public void setEnvProjectName(@Nullable String envProjectName) {
        this.envProjectName = envProjectName;
    }

    @Nullable
    @Override
    public PropertySheet getActualParameters() {
        return actualParameters;
    }

    @Override
    public void setActualParameters(@Nullable PropertySheet actualParameters) {
        this.actualParameters = actualParameters;
    }

    /**
     * The parameters a validation checks: those given for it, else the stored ones (null for none).
     */
    @Nullable
    public Map<String, String> getActualParametersToValidate() {
        return actualParametersToValidate;
    }

    @Override
    public void setActualParametersToValidate(@Nullable Map<String, String> actualParameters) {
        actualParametersToValidate = actualParameters;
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
