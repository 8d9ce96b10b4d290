package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.persistence.EntityType;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A setup script of the server's setup folder, by file name: the checksum of the version that
 * last ran (or is running), and when it last started and finished.
 */
@javax.persistence.Entity(name = "SetupScript")
@Table(name = "ec_setup_script")
public class SetupScript extends AbstractNamedEntity {
    public static final EntityType TYPE = Type.setupScript;

    @Column(length = 256)
    private String checksum;
    private Date start;
    private Date finish;

    protected SetupScript() {
    }

    public SetupScript(@NotNull String name) {
        super(name);
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @Nullable
    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(@Nullable String checksum) {
        this.checksum = checksum;
    }

    public void setStart(@NotNull Date start) {
        this.start = start;
    }

    public void setFinish(@NotNull Date finish) {
        this.finish = finish;
    }
}
