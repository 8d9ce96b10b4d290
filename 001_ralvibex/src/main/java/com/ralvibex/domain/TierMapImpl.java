/*
 * Persists which environment an application's tier map targets and the tier mappings it owns. The
 * base class holds the name and the application. getTierMappings indexes the owned mappings by
 * application tier name through the base class's byApplicationTierName.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;
import org.jetbrains.annotations.NotNull;

@javax.persistence.Entity(name = "TierMap")
@Table(name = "ec_tier_map")
public class TierMapImpl extends AbstractTierMap<TierMappingImpl> implements TierMap {
    public static final EntityType TYPE = Type.tierMap;

    /**
     * The database itself deletes this map when its environment's row is deleted, without
     * Hibernate loading the map first.
     */
    @ManyToOne(optional = false)
    @OnDelete(action = OnDeleteAction.CASCADE)
    private EnvironmentImpl environment;
    /**
     * Each mapping's tierMap field owns this association, so a mapping must point at this map to
     * be saved with it; dropping one from the list deletes its row on flush.
     */
    @OneToMany(mappedBy = "tierMap", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<TierMappingImpl> mappings = newMappings();

    protected TierMapImpl() {
    }

    /**
     * Casts the environment, so an Environment that isn't an EnvironmentImpl throws
     * ClassCastException.
     */
    public TierMapImpl(@NotNull String name, @NotNull Application application, @NotNull Environment environment) {
        super(name, application);
        this.environment = (EnvironmentImpl) environment;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @NotNull
    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Infoset
    @NotNull
    @Override
    public String getEnvironmentName() {
        return environment.getName();
    }

    @Infoset
    @NotNull
    @Override
    public String getEnvironmentProjectName() {
        return environment.getProject().getName();
    }

    @NotNull
    @Override
    public Map<String, TierMapping> getTierMappings() {
        return byApplicationTierName();
    }

    @NotNull
    @Override
    public List<TierMappingImpl> getMappings() {
        return mappings;
    }
}
