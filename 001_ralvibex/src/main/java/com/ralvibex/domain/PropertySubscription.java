package com.ralvibex.domain;

import java.util.UUID;

import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A subscription to the changes of a property, by the property's path. Only the pruning of the
 * change history reads it so far: it keeps the pooled strings subscriptions refer to.
 */
@javax.persistence.Entity(name = "PropertySubscription")
@Table(name = "ec_property_subscription")
public class PropertySubscription {
    @Id
    private UUID id;
    @ManyToOne
    @JoinColumn(name = "path_id")
    private PooledString path;
}
