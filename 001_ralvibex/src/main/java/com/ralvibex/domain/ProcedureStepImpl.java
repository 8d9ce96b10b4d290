/*
 * Maps a procedure step to the ec_procedure_step table as a JPA entity audited by Hibernate
 * Envers, including the fields it inherits from AbstractStep. It holds the step's name,
 * description and tracking flag, and a link to its procedure, through which the owning project and
 * the reported names are resolved. It also holds a cascaded property sheet of actual parameters
 * and lists of attached formal parameters, credentials and email notifiers. Those lists are
 * excluded from auditing, and their getters return the live lists, so callers change the stored
 * associations directly.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.envers.NotAudited;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "ProcedureStep")
@Table(name = "ec_procedure_step")
@InfosetType(name = "step")
@org.hibernate.envers.Audited(targetAuditMode = org.hibernate.envers.RelationTargetAuditMode.NOT_AUDITED)
@org.hibernate.envers.AuditOverride(forClass = AbstractStep.class)
public class ProcedureStepImpl extends AbstractStep implements ProcedureStep, ProjectRelative, Trackable {
    public static final EntityType TYPE = Type.procedureStep;

    @Column(nullable = false)
    private String name;
    @ManyToOne
    @JoinColumn(name = "procedure_id", insertable = false, updatable = false)
    private ProcedureImpl procedure;
    @Lob
    private String description;
    private boolean tracked;
    /**
     * The sheet is saved and deleted together with the step, and replacing it deletes the old
     * sheet as an orphan.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, targetEntity = PropertySheetImpl.class)
    private PropertySheet actualParameters;
    @NotAudited
    @ManyToMany(targetEntity = CredentialImpl.class)
    @JoinTable(name = "ec_attached_credential")
    private List<PersistentCredential> attachedCredentials = new ArrayList<>();
    @NotAudited
    @ManyToMany(targetEntity = FormalParameterImpl.class)
    @JoinTable(name = "ec_attached_parameter")
    private List<FormalParameter> attachedParameters = new ArrayList<>();

    /**
     * Mapped by the notifier's procedureStep field, so a notifier must point back to this step to
     * be stored; removing one from the list deletes it.
     */
    @NotAudited
    @OneToMany(targetEntity = EmailNotifierImpl.class, mappedBy = "procedureStep", cascade = CascadeType.ALL,
            orphanRemoval = true)
    private List<EmailNotifier> emailNotifiers = new ArrayList<>();

    public ProcedureStepImpl() {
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

    @NotNull
    @Override
    public Procedure getProcedure() {
        return procedure;
    }

    @Nullable
    @Override
    public Project getOwningProject() {
        // Returns null while no procedure is set, unlike the name getters below, which dereference
        // procedure and need it set.
        return procedure == null ? null : procedure.getProject();
    }

    @Override
    public void setProcedure(@NotNull Procedure procedure) {
        // Only a ProcedureImpl is accepted; any other Procedure fails the cast.
        this.procedure = (ProcedureImpl) procedure;
    }

    @Infoset
    @NotNull
    public String getProcedureName() {
        return procedure.getName();
    }

    @Infoset
    @NotNull
    public String getProjectName() {
        return procedure.getProject().getName();
    }

    @NotNull
    @Override
    public Project getProcedureProject() {
        return procedure.getProject();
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

    @Infoset
    public boolean isTracked() {
        return tracked;
    }

    @Override
    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    @Override
    public boolean isTransient() {
        // True until hasId reports an id, that is, before the step has been given one.
        return !hasId();
    }

    @Nullable
    @Override
    public PropertySheet getActualParameters() {
        return actualParameters;
    }

    @Override
    public void setActualParameters(@Nullable PropertySheet actualParameters) {
        this.actualParameters = actualParameters;
    }

    /**
     * The names of the attached parameters, as "attachedParameters/formalParameterName".
     */
    @Infoset(name = "attachedParameters", childName = "formalParameterName", valueProperty = "name")
    @NotNull
    List<FormalParameter> getAttachedParameters() {
        return attachedParameters;
    }

    @Override
    public void attachParameter(@NotNull FormalParameter parameter) {
        // A parameter already in the list, judged by equals, is skipped, so attaching the same
        // parameter twice leaves one entry.
        if (!attachedParameters.contains(parameter)) {
            attachedParameters.add(parameter);
        }
    }

    @Override
    public boolean detachParameter(@NotNull String name) {
        // Removes every attached parameter with that name and returns true if at least one was
        // removed; an unknown name returns false and changes nothing.
        return attachedParameters.removeIf(parameter -> parameter.getName().equals(name));
    }

    @Nullable
    @Override
    public FormalParameter getFormalParameter(@NotNull String name) {
        // Returns the first attached parameter whose name equals the argument, or null when none
        // matches.
        return attachedParameters.stream().filter(parameter -> parameter.getName().equals(name)).findFirst().orElse(null);
    }

    @Infoset(name = "attachedCredentials", childName = "credentialName", valueProperty = "name")
    @NotNull
    @Override
    public List<PersistentCredential> getAttachedCredentials() {
        // The live list is returned; adding or removing credentials here changes the
        // ec_attached_credential join rows on flush.
        return attachedCredentials;
    }

    @Override
    public String toString() {
        return "step '" + name + "'";
    }

    @NotNull
    @Override
    public List<EmailNotifier> getEmailNotifiers() {
        return emailNotifiers;
    }
}
