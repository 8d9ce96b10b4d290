/*
 * JPA entity for one row of ec_log_entry. Its container and subject are stored as embedded
 * references, each with its own pair of columns. The constructor stamps the current time together
 * with an EntryDate derived from the same milliseconds, and setTime keeps both in step. The
 * nullable deleted byte marks rows for the background deleter.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry of the server's log of what happened to an object (the subject) in its container, such
 * as a job's step in the job.
 */
@javax.persistence.Entity(name = "LogEntry")
@Table(name = "ec_log_entry")
public class LogEntryImpl extends AbstractEntity implements BackgroundDeletable {
    public static final EntityType TYPE = Type.logEntry;

    /**
     * Both container and subject embed EntityReference. Without these overrides their type and id
     * columns would share the same names, so each pair gets its own prefixed columns.
     */
    @Embedded
    @AttributeOverrides({@AttributeOverride(name = "type", column = @Column(name = "container_type", length = 64)),
            @AttributeOverride(name = "id", column = @Column(name = "container_id"))})
    private EntityReference container;
    @Embedded
    @AttributeOverrides({@AttributeOverride(name = "type", column = @Column(name = "subject_type", length = 64)),
            @AttributeOverride(name = "id", column = @Column(name = "subject_id"))})
    private EntityReference subject;
    @Lob
    private String message;
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private Severity severity;
    /**
     * May be null when the entry was written with no principal.
     */
    private String principal;
    /**
     * Mapped to the column entry_time, stored as a full timestamp.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "entry_time")
    private Date time;
    /**
     * Derived from time and never set on its own. It must be rebuilt whenever time changes, as the
     * constructor and setTime do.
     */
    @Embedded
    private EntryDate date;
    /**
     * A Byte rather than a boolean so that null can mean not marked. Any non-null value, even 0,
     * counts as marked.
     */
    private Byte deleted;

    /**
     * No-argument constructor for JPA to use when loading rows.
     */
    protected LogEntryImpl() {
    }

    public LogEntryImpl(@NotNull Entity container, @NotNull Entity subject, @NotNull String message,
                        @NotNull Severity severity, @Nullable String principal) {
        this.container = EntityReference.to(container);
        this.subject = EntityReference.to(subject);
        this.message = message;
        this.severity = severity;
        this.principal = principal;
        // Both time and date come from the same Date's milliseconds, so they always name the same
        // instant.
        time = new Date();
        date = new EntryDate(time.getTime());
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @Infoset
    @NotNull
    public String getContainer() {
        // Returns the object id of the container reference, not the container itself.
        return container.getObjectId();
    }

    @Infoset
    @NotNull
    public String getSubject() {
        return subject.getObjectId();
    }

    @Infoset
    @NotNull
    public String getMessage() {
        return message;
    }

    @Infoset
    @NotNull
    public Severity getSeverity() {
        return severity;
    }

    @Infoset
    @Nullable
    public String getPrincipal() {
        return principal;
    }

    @Infoset
    @NotNull
    public Date getTime() {
        return time;
    }

    /**
     * Replaces the timestamp and recomputes date from it. Changing time alone would leave the two
     * disagreeing.
     */
    protected void setTime(@NotNull Date time) {
        this.time = time;
        date = new EntryDate(time.getTime());
    }

    /**
     * Whether the entry is past the time the log keeps entries, waiting for the background deleter.
     */
    @Override
    public boolean isMarkedForDelete() {
        // True for any non-null marker value that setDeleted has stored.
        return deleted != null;
    }

    @Override
    public void setDeleted(@Nullable Byte deleted) {
        this.deleted = deleted;
    }
}
