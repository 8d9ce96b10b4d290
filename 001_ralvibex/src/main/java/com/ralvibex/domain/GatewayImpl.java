/*
 * Persists a gateway under a unique name, holding two resources with optional host names and
 * ports, a disabled flag, a description and a deletion marker, plus a property sheet from its base
 * class. The infoset exposes each resource by name only, read with a null check, and reports the
 * disabled flag as gatewayDisabled.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import javax.persistence.Column;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "Gateway")
@Table(name = "ec_gateway")
public class GatewayImpl extends AbstractPropertySheetContainer implements Gateway {
    public static final EntityType TYPE = Type.gateway;

    /**
     * The name is unique and not null, so the database will not let two gateways share a name.
     */
    @Column(unique = true, nullable = false)
    private String name;
    @Lob
    private String description;
    private boolean disabled;
    @ManyToOne(targetEntity = ResourceImpl.class)
    private Resource resource1;
    @ManyToOne(targetEntity = ResourceImpl.class)
    private Resource resource2;
    private String hostName1;
    private String hostName2;
    /**
     * The ports are Integer rather than int, so an unset port stays null instead of reading as 0.
     */
    private Integer port1;
    private Integer port2;
    /**
     * Any non-null value, including 0, marks the gateway for background deletion, while null
     * leaves it unmarked.
     */
    private Byte deleted;

    protected GatewayImpl() {
    }

    /**
     * Only the name is set here; no id is assigned, and the resources, hosts and ports stay null
     * until their setters run.
     */
    public GatewayImpl(@NotNull String name) {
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

    @Override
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

    @Infoset(name = "gatewayDisabled")
    @Override
    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public void setDisabled(@Nullable Boolean disabled) {
        // A null argument clears the flag just as FALSE does, so only TRUE disables the gateway.
        this.disabled = Boolean.TRUE.equals(disabled);
    }

    @Nullable
    @Override
    public Resource getResource1() {
        return resource1;
    }

    @Override
    public void setResource1(@Nullable Resource resource) {
        resource1 = resource;
    }

    @Nullable
    @Override
    public Resource getResource2() {
        return resource2;
    }

    @Override
    public void setResource2(@Nullable Resource resource) {
        resource2 = resource;
    }

    @Infoset
    @Nullable
    public String getResourceName1() {
        // Returns the resource's name, or null while that slot is empty; for example, a gateway
        // with only resource1 set shows resourceName2 as null.
        return resource1 == null ? null : resource1.getName();
    }

    @Infoset
    @Nullable
    public String getResourceName2() {
        return resource2 == null ? null : resource2.getName();
    }

    @Infoset
    @Nullable
    @Override
    public String getHostName1() {
        return hostName1;
    }

    @Override
    public void setHostName1(@Nullable String hostName) {
        hostName1 = hostName;
    }

    @Infoset
    @Nullable
    @Override
    public String getHostName2() {
        return hostName2;
    }

    @Override
    public void setHostName2(@Nullable String hostName) {
        hostName2 = hostName;
    }

    @Infoset
    @Nullable
    @Override
    public Integer getPort1() {
        return port1;
    }

    @Override
    public void setPort1(@Nullable Integer port) {
        port1 = port;
    }

    @Infoset
    @Nullable
    @Override
    public Integer getPort2() {
        return port2;
    }

    @Override
    public void setPort2(@Nullable Integer port) {
        port2 = port;
    }

    @Nullable
    @Override
    public Byte getDeleted() {
        return deleted;
    }

    @Override
    public boolean isMarkedForDelete() {
        // Pairs with setDeleted: only setDeleted(null) clears the mark.
        return deleted != null;
    }

    @Override
    public void setDeleted(@Nullable Byte deleted) {
        this.deleted = deleted;
    }
}
