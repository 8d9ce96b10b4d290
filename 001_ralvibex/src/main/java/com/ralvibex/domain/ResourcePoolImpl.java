/*
 * Persists a resource pool in ec_resource_pool: name, description, flags, ordering filter, origin,
 * the template it came from and its member resources. Members live in the join table
 * ec_resource_pool_member, whose member_index column keeps the list order, so the order of
 * getResources survives saving and loading. This side owns the membership; a resource's own pool
 * set only mirrors it.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "ResourcePool")
@Table(name = "ec_resource_pool")
public class ResourcePoolImpl extends AbstractPropertySheetContainer implements ResourcePool {
    public static final EntityType TYPE = Type.resourcePool;

    /**
     * Unique across all pools.
     */
    @Column(unique = true, nullable = false)
    private String name;
    @Lob
    private String description;
    private boolean disabled;
    private boolean autoDelete;
    @Lob
    private String orderingFilter;
    /**
     * Many-to-many: a resource may sit in several pools, and removing it from this list deletes
     * only the join row, not the resource.
     */
    @ManyToMany(targetEntity = ResourceImpl.class)
    @JoinTable(name = "ec_resource_pool_member")
    @OrderColumn(name = "member_index")
    private List<Resource> resources = new ArrayList<>();
    /**
     * Any string is accepted here; nothing checks it against the values the interface names.
     */
    private String origin;
    /**
     * Not owned: the template remains when the pool changes.
     */
    @ManyToOne(targetEntity = ResourceTemplateImpl.class)
    private ResourceTemplate resourceTemplate;

    protected ResourcePoolImpl() {
    }

    public ResourcePoolImpl(@NotNull String name) {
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

    @Infoset(name = "resourcePoolDisabled")
    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public void setDisabled(@Nullable Boolean disabled) {
        // Null and false both clear the flag; autoDelete below works the same way.
        this.disabled = Boolean.TRUE.equals(disabled);
    }

    @Infoset
    @Override
    public boolean isAutoDelete() {
        return autoDelete;
    }

    @Override
    public void setAutoDelete(@Nullable Boolean autoDelete) {
        this.autoDelete = Boolean.TRUE.equals(autoDelete);
    }

    @Infoset
    @Nullable
    public String getOrderingFilter() {
        return orderingFilter;
    }

    @Override
    public void setOrderingFilter(@Nullable String orderingFilter) {
        this.orderingFilter = orderingFilter;
    }

    @NotNull
    @Override
    public List<Resource> getResources() {
        // The live list: adding or removing here changes the stored membership and its order.
        return resources;
    }

    @Infoset(childName = "resourceName")
    @NotNull
    @Override
    public List<String> getResourceNames() {
        // The members' names in list order, e.g. members r2 then r1 give ["r2", "r1"]; empty for
        // no members.
        return resources.stream().map(Resource::getName).collect(Collectors.toList());
    }

    @Infoset
    @Nullable
    @Override
    public String getOrigin() {
        return origin;
    }

    @Override
    public void setOrigin(@Nullable String origin) {
        this.origin = origin;
    }

    @Nullable
    @Override
    public ResourceTemplate getResourceTemplate() {
        return resourceTemplate;
    }

    @Override
    public void setResourceTemplate(@Nullable ResourceTemplate resourceTemplate) {
        this.resourceTemplate = resourceTemplate;
    }

    @Infoset
    @Nullable
    public String getResourceTemplateName() {
        // Null when the pool was not provisioned from a template.
        return resourceTemplate == null ? null : resourceTemplate.getName();
    }
}
