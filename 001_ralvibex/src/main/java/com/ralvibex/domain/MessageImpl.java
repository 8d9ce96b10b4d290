package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.persistence.EntityType;

import javax.persistence.Column;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A message stored for the message broker: the address it goes to and its body, until it has
 * been sent, and then until the background deleter deletes it.
 */
@javax.persistence.Entity(name = "Message")
@Table(name = "ec_message")
public class MessageImpl extends AbstractEntity {
    public static final EntityType TYPE = Type.message;

    @Column(nullable = false)
    private String address;
    @Lob
    private String body;
    private boolean completed;

    protected MessageImpl() {
    }

    public MessageImpl(@NotNull String address, @Nullable String body) {
        this.address = address;
        this.body = body;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @NotNull
    public String getAddress() {
        return address;
    }

    @Nullable
    public String getBody() {
        return body;
    }

    /**
     * Whether it has been sent.
     */
    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
