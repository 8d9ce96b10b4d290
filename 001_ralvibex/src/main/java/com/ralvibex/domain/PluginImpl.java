package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.persistence.EntityType;

import javax.persistence.Column;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;

@javax.persistence.Entity(name = "Plugin")
@Table(name = "ec_plugin")
public class PluginImpl extends AbstractNamedEntity implements Plugin {
    public static final EntityType TYPE = Type.plugin;

    @Column(nullable = false)
    private String pluginKey;
    private boolean promoted;
    @OneToOne(optional = false)
    private ProjectImpl project;

    protected PluginImpl() {
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @NotNull
    @Override
    public Project getProject() {
        return project;
    }
}
