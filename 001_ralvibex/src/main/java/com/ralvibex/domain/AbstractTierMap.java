package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the maps of an application's tiers to those of an environment or environment template:
 * the name, the application, the revision of it, and the mappings.
 *
 * @param <P> the type of the mappings
 */
@MappedSuperclass
public abstract class AbstractTierMap<P extends AbstractTierMapping> extends AbstractEntity implements Named {
    @Column(nullable = false)
    private String name;
    @ManyToOne(optional = false)
    private ApplicationImpl application;
    private UUID revisionId;

    protected AbstractTierMap() {
    }

    protected AbstractTierMap(@NotNull String name, @NotNull Application application) {
        this.name = name;
        this.application = (ApplicationImpl) application;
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
    public Application getApplication() {
        return application;
    }

    @Infoset
    @NotNull
    public String getApplicationName() {
        return application.getName();
    }

    @Infoset
    @NotNull
    public String getProjectName() {
        return application.getProject().getName();
    }

    @Infoset
    @Nullable
    public UUID getRevisionId() {
        return revisionId;
    }

    public void setRevisionId(@Nullable UUID revisionId) {
        this.revisionId = revisionId;
    }

    /**
     * The mappings, in the list that stores them.
     */
    @Infoset(name = "tierMappings", childName = "tierMapping")
    @NotNull
    public abstract List<P> getMappings();

    /**
     * The mappings by the names of their application tiers.
     */
    @NotNull
    protected <T> Map<String, T> byApplicationTierName() {
        Map<String, T> byName = new LinkedHashMap<>();
        getMappings().forEach(mapping -> byName.put(mapping.getApplicationTierName(), (T) mapping));
        return byName;
    }

    @NotNull
    protected static <P> List<P> newMappings() {
        return new ArrayList<>();
    }
}
