/*
 * Persists a resource in ec_resource with its own settings (description, disabled flag, step
 * limit, shell, repository names, workspace) and the agent it owns. Host, port, SSL, proxy, zone,
 * host type and state are read through that agent and come back null or false when there is none.
 * Two values are computed by the database when the resource is loaded, from ec_job_step rows
 * assigned to its name with status running: the count of such steps and one job of theirs. Pool
 * membership is stored on the pool side; pool names can also be supplied in bulk with
 * setPoolNames.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Formula;
import org.hibernate.annotations.JoinFormula;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "Resource")
@Table(name = "ec_resource")
public class ResourceImpl extends AbstractPropertySheetContainer implements Resource {
    public static final EntityType TYPE = Type.resource;

    /**
     * Unique across all resources; the formulas below match steps by this name.
     */
    @Column(unique = true, nullable = false)
    private String name;
    @Lob
    private String description;
    private boolean disabled;
    /**
     * Null means no limit on the steps running at once.
     */
    private Integer stepLimit;
    private String shell;
    @Lob
    private String repositoryNames;
    private String workspaceName;
    /**
     * Owned by the resource: the agent is saved and deleted with it, and one replaced or set to
     * null is removed on flush.
     */
    @OneToOne(targetEntity = AgentEntityImpl.class, cascade = CascadeType.ALL, orphanRemoval = true)
    private AgentEntity agent;
    /**
     * A read-only snapshot taken at load, e.g. three running steps assigned to this name give 3;
     * it is not refreshed as steps start or end.
     */
    @Formula("(select count(*) from ec_job_step s where s.assignedResourceName = name and s.status = 'running')")
    private int stepCount;
    /**
     * Of the jobs with a running step here, the one with the smallest job_id; null when no step is
     * running.
     */
    @ManyToOne(targetEntity = JobImpl.class, fetch = FetchType.LAZY)
    @JoinFormula("(select s.job_id from ec_job_step s where s.assignedResourceName = name and s.status = 'running'"
            + " order by s.job_id limit 1)")
    private Job runningJob;
    /** The job, and its step, that hold the resource for themselves; none while it is shared. */
    @ManyToOne(targetEntity = JobImpl.class, fetch = FetchType.LAZY)
    private Job job;
    @ManyToOne(targetEntity = JobStepImpl.class, fetch = FetchType.LAZY)
    private JobStep jobStep;
    /**
     * The pool's list owns the membership, so adding to this set alone stores nothing.
     */
    @ManyToMany(targetEntity = ResourcePoolImpl.class, mappedBy = "resources")
    private Set<ResourcePool> pools = new HashSet<>();
    /**
     * Null until setPoolNames is called; getPools then uses it in place of the loaded pools.
     */
    @Transient
    private Set<String> poolNames;

    protected ResourceImpl() {
    }

    public ResourceImpl(@NotNull String name) {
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

    @Infoset
    @Nullable
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Infoset(name = "resourceDisabled")
    @Override
    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public void setDisabled(@Nullable Boolean disabled) {
        // Null and false both clear the flag.
        this.disabled = Boolean.TRUE.equals(disabled);
    }

    @Infoset
    @Nullable
    @Override
    public Integer getStepLimit() {
        return stepLimit;
    }

    @Override
    public void setStepLimit(@Nullable Integer stepLimit) {
        this.stepLimit = stepLimit;
    }

    @Infoset
    @Nullable
    @Override
    public String getShell() {
        return shell;
    }

    @Override
    public void setShell(@Nullable String shell) {
        this.shell = shell;
    }

    @Infoset
    @Nullable
    public String getRepositoryNames() {
        return repositoryNames;
    }

    @Override
    public void setRepositoryNames(@Nullable String repositoryNames) {
        this.repositoryNames = repositoryNames;
    }

    @Infoset
    @Nullable
    @Override
    public String getWorkspaceName() {
        return workspaceName;
    }

    @Override
    public void setWorkspaceName(@Nullable String workspaceName) {
        this.workspaceName = workspaceName;
    }

    @Nullable
    @Override
    public AgentEntity getAgent() {
        return agent;
    }

    public void setAgent(@Nullable AgentEntity agent) {
        this.agent = agent;
    }

    /**
     * The pools it is in; a pool's own list is the one stored.
     */
    @NotNull
    public Set<ResourcePool> getPoolSet() {
        return pools;
    }

    /**
     * Sets the names of its pools as loaded for many resources at once, in place of its own.
     */
    public void setPoolNames(@NotNull Set<String> poolNames) {
        this.poolNames = poolNames;
    }

    /**
     * The names of its pools, in order, separated by spaces.
     */
    @Infoset
    @Nullable
    public String getPools() {
        // Given names are used as they are; otherwise the pools' names are sorted and duplicates
        // merged, e.g. pools "web" and "db" give "db web"; no names at all give null.
        Set<String> names = poolNames;
        if (names == null) {
            names = new TreeSet<>();
            for (ResourcePool pool : pools) {
                names.add(pool.getName());
            }
        }
        return names.isEmpty() ? null : String.join(" ", names);
    }

    @Infoset
    @Nullable
    @Override
    public String getHostName() {
        return agent == null ? null : agent.getHostName();
    }

    @Infoset
    @Nullable
    @Override
    public Integer getPort() {
        return agent == null ? null : agent.getPort();
    }

    @Infoset
    @Override
    public boolean getUseSSL() {
        // False without an agent, else the agent settings' SSL flag.
        return agent != null && agent.getSettings().getUseSSL();
    }

    @Infoset
    @Override
    public boolean isTrusted() {
        return agent != null && agent.getSettings().getTrusted();
    }

    @Infoset
    @Nullable
    @Override
    public String getProxyHostName() {
        return agent == null ? null : agent.getProxyHostName();
    }

    @Infoset
    @Nullable
    @Override
    public Integer getProxyPort() {
        // Null without an agent or when its settings hold no proxy port; otherwise the agent's own
        // getProxyPort value.
        return agent == null || agent.getSettings().getProxyPort() == null ? null : agent.getProxyPort();
    }

    @Infoset
    @Nullable
    public String getProxyProtocol() {
        return agent == null ? null : agent.getSettings().getProxyProtocol();
    }

    @Infoset
    @Nullable
    @Override
    public String getProxyCustomization() {
        return agent == null ? null : agent.getSettings().getProxyCustomization();
    }

    @Infoset
    @Nullable
    public String getArtifactCacheDirectory() {
        return agent == null ? null : agent.getSettings().getArtifactCacheDirectory();
    }

    @Infoset
    @Nullable
    @Override
    public Agent.HostType getHostType() {
        return agent == null ? null : agent.getSettings().getHostType();
    }

    @Nullable
    @Override
    public Zone getZone() {
        return agent == null ? null : agent.getZone();
    }

    @Infoset
    @Nullable
    public String getZoneName() {
        Zone zone = getZone();
        return zone == null ? null : zone.getName();
    }

    /**
     * The agent's status, as last copied from the agent manager.
     */
    @Infoset(name = "agentState")
    @Nullable
    public AgentStatusImpl getAgentState() {
        // Null without an agent.
        return agent == null ? null : agent.getStatus();
    }

    /**
     * How many steps run on the resource, as of its loading.
     */
    @Override
    public int getStepCount() {
        return stepCount;
    }

    @Override
    public boolean isInUse() {
        // True from one running step on, as counted at load.
        return stepCount > 0;
    }

    /**
     * A job one of whose steps runs on the resource, or null.
     */
    @Nullable
    @Override
    public Job getJob() {
        // Returns the job from the running-steps formula, not the job field that holds the
        // resource for itself.
        return runningJob;
    }
}
