/*
 * A stored component that belongs either directly to a project, as a master component, or to an
 * application. The constructor decides which from the container's type and sets only one of
 * project and application. getProject falls back to the application's project, so every component
 * resolves to a project. The component holds processes keyed by name, ordered formal parameters,
 * an actual-parameter sheet, attached credentials and an optional reference to another component.
 * The artifact name and version are kept in memory only, for display. Change tracking records the
 * component but not its formal parameters, actual parameters or credentials.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.MapKey;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.envers.NotAudited;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A component. A master component belongs to its project; an application's component belongs to
 * its application alone, and has no project of its own.
 */
@javax.persistence.Entity(name = "Component")
@Table(name = "ec_component")
@org.hibernate.envers.Audited(targetAuditMode = org.hibernate.envers.RelationTargetAuditMode.NOT_AUDITED)
public class ComponentImpl extends AbstractImpersonatable implements Component {
    public static final EntityType TYPE = Type.component;

    /**
     * The name is required at the database level; the constructor always sets it.
     */
    @Column(nullable = false)
    private String name;
    /**
     * Exactly one of project and application is set by the public constructor; getProject and
     * getApplicationName depend on that split.
     */
    @ManyToOne
    private ProjectImpl project;
    @ManyToOne
    private ApplicationImpl application;
    @Lob
    private String description;
    private String pluginKey;
    private String pluginName;
    /**
     * The reference and refComponentKey are separate fields; neither setter updates the other, so
     * keeping them consistent is up to callers.
     */
    @ManyToOne
    private ComponentImpl refComponent;
    private String refComponentKey;
    /**
     * Processes are keyed by their name column and loaded in name order into an insertion-ordered
     * map. With cascade and orphanRemoval, saving the component saves its processes, and removing
     * an entry from the map deletes that process.
     */
    @OneToMany(targetEntity = ProcessImpl.class, mappedBy = "component", cascade = CascadeType.ALL, orphanRemoval = true)
    @MapKey(name = "name")
    @OrderBy("name")
    private Map<String, Process> processes = new LinkedHashMap<>();
    /**
     * Formal parameters are left out of the change history. They load in orderIndex order, which
     * the LinkedHashSet keeps.
     */
    @NotAudited
    @OneToMany(targetEntity = FormalParameterImpl.class, mappedBy = "component", cascade = CascadeType.ALL,
            orphanRemoval = true)
    @OrderBy("orderIndex")
    private Set<FormalParameter> formalParameters = new LinkedHashSet<>();
    /**
     * The sheet is owned by this component: it is saved and deleted with it, and a sheet detached
     * by setActualParameters is removed as an orphan.
     */
    @NotAudited
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, targetEntity = PropertySheetImpl.class)
    private PropertySheet actualParameters;
    /**
     * Transient, like artifactVersion below: never stored, and null again whenever the component
     * is reloaded.
     */
    @Transient
    private String artifactName;
    @Transient
    private String artifactVersion;
    /**
     * This is a list, so the mapping itself allows duplicates; Credentiable.attachCredential
     * checks contains before it adds a credential.
     */
    @NotAudited
    @ManyToMany(targetEntity = CredentialImpl.class)
    @JoinTable(name = "ec_component_credential")
    private List<PersistentCredential> attachedCredentials = new ArrayList<>();

    /**
     * No-argument constructor for the persistence provider.
     */
    protected ComponentImpl() {
    }

    /**
     * A new component of the container: a project (a master component) or an application.
     */
    public ComponentImpl(@NotNull ComponentContainer container, @NotNull String name) {
        // Any container that is not an Application is cast to ProjectImpl; a container of another
        // kind makes the constructor throw ClassCastException.
        if (container instanceof Application) {
            application = (ApplicationImpl) container;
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

    public void setName(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    @Override
    public Project getProject() {
        // For an application's component, project is null and the application's project is used.
        // For example, component "web" of application "shop" in project "p" returns p.
        return project != null ? project : application.getProject();
    }

    @Infoset
    @NotNull
    public String getProjectName() {
        return getProject().getName();
    }

    @Nullable
    @Override
    public Application getApplication() {
        return application;
    }

    @Infoset
    @Nullable
    public String getApplicationName() {
        return application == null ? null : application.getName();
    }

    @NotNull
    @Override
    public String getPrettyName() {
        // A master component shows its bare name; component "web" of application "shop" shows as
        // "shop/web".
        return application == null ? name : application.getName() + "/" + name;
    }

    @Infoset
    @Nullable
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Infoset
    @Nullable
    @Override
    public String getPluginKey() {
        return pluginKey;
    }

    @Override
    public void setPluginKey(@Nullable String pluginKey) {
        this.pluginKey = pluginKey;
    }

    @Infoset
    @Nullable
    @Override
    public String getPluginName() {
        return pluginName;
    }

    @Override
    public void setPluginName(@Nullable String pluginName) {
        this.pluginName = pluginName;
    }

    @Nullable
    @Override
    public Component getRefComponent() {
        return refComponent;
    }

    @Override
    public void setRefComponent(@Nullable Component refComponent) {
        // Accepts null or a ComponentImpl; any other Component implementation fails the cast.
        this.refComponent = (ComponentImpl) refComponent;
    }

    @Nullable
    @Override
    public String getRefComponentKey() {
        return refComponentKey;
    }

    @Override
    public void setRefComponentKey(@Nullable String refComponentKey) {
        this.refComponentKey = refComponentKey;
    }

    @Infoset
    @Nullable
    @Override
    public String getRefComponentName() {
        return refComponent == null ? null : refComponent.getName();
    }

    @Infoset
    @Nullable
    @Override
    public String getRefComponentProjectName() {
        // Uses the referenced component's getProjectName, which itself falls back through that
        // component's application.
        return refComponent == null ? null : refComponent.getProjectName();
    }

    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    @Override
    public Map<String, Process> getProcesses() {
        // Returns the live map, so changes made through it are persisted by the cascade. The
        // @Infoset view limits this getter to exports.
        return processes;
    }

    @Nullable
    @Override
    public Process getProcess(@NotNull String name) {
        return processes.get(name);
    }

    @NotNull
    @Override
    public Set<FormalParameter> getFormalParameters() {
        return formalParameters;
    }

    @Nullable
    @Override
    public FormalParameter getFormalParameter(@NotNull String name) {
        // Scans the set in order and returns the first parameter whose name matches exactly, or
        // null when none does.
        return formalParameters.stream().filter(formal -> formal.getName().equals(name)).findFirst().orElse(null);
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

    @Infoset
    @Nullable
    public String getArtifactName() {
        return artifactName;
    }

    @Override
    public void setArtifactName(@Nullable String artifactName) {
        this.artifactName = artifactName;
    }

    @Infoset
    @Nullable
    public String getArtifactVersion() {
        return artifactVersion;
    }

    @Override
    public void setArtifactVersion(@Nullable String artifactVersion) {
        this.artifactVersion = artifactVersion;
    }

    @Override
    public boolean isTransient() {
        // The component counts as transient for as long as hasId() reports no id.
        return !hasId();
    }

    @NotNull
    @Override
    public List<PersistentCredential> getAttachedCredentials() {
        return attachedCredentials;
    }
}
