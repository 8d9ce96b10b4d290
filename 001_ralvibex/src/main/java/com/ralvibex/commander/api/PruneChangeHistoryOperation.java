/*
 * Removes change-history data older than a given number of days, exposed as a DELETE on the server
 * resource that requires the modify privilege on the admin system object. perform finds the newest
 * revision older than the cut-off time, then works by revision id: it flags revisions as pruned,
 * deletes entity changes that only record auditing changes, clears old audit rows for each audited
 * entity type, and removes non-rename and then rename entity changes that no longer have an audit
 * row, deleting descendant changes before primary ones. It finishes by deleting pooled strings
 * that nothing references. Each stage after the flag update runs after a commitAndBegin call on
 * the transaction helper, and the row counts of all stages are added into the single string
 * result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.dao.Dao;
import com.ralvibex.database.DatabaseConfiguration;
import com.ralvibex.database.DatabaseType;
import com.ralvibex.domain.AbstractProperty;
import com.ralvibex.domain.ChangeHistoryRevision;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.StringPropertyImpl;
import com.ralvibex.domain.StringValueResult;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.log.LogLevel;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.operation.TransactionalOperationSupport;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.timer.Timer;
import com.ralvibex.transaction.TransactionHelper;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.persistence.Table;

import org.hibernate.envers.AuditTable;
import org.hibernate.envers.Audited;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * This operation prunes change history older than 'daysToKeep' days:
 * it marks the old revisions as pruned and deletes audit rows and entity
 * change records that are no longer needed.
 */
@Api(description = "Prune obsolete-for-days data from the Change History tables")
@NoLicenseRequired
@Permission(
        privilege = Privilege.modify,
        type = SystemObject.class,
        systemType = "admin")
@RestMapping(
        method = HttpMethod.DELETE,
        resource = "server",
        parameters = "request=pruneChangeHistory",
        value = "/server"
)
public class PruneChangeHistoryOperation
        extends TransactionalOperationSupport<
        PruneChangeHistoryArguments,
        StringValueResult> {

    /**
     * Receives one info line per stage with that stage's row count, plus the final total.
     */
    private static final com.ralvibex.log.Log log = com.ralvibex.log.LogFactory.getLog(PruneChangeHistoryOperation.class);

    /**
     * Runs every HQL and native SQL statement in perform, inside whatever transaction the
     * transaction helper has open at that moment.
     */
    @Lazywired private Dao m_dao;
    /**
     * Supplies the database type, which decides whether a stage uses MySQL/MariaDB native SQL,
     * Oracle native SQL or portable HQL.
     */
    @Lazywired private DatabaseConfiguration m_databaseConfiguration;
    /**
     * Opens, commits and closes the transactions that perform manages itself, because the method
     * is declared with Propagation.NEVER.
     */
    @Lazywired private TransactionHelper m_transactionHelper;

    /**
     * Passes the argument class to the base class and marks the operation as a delete.
     */
    public PruneChangeHistoryOperation() {
        super(PruneChangeHistoryArguments.class);
        setMode(CrudMode.DELETE);
    }

    /**
     * With Propagation.NEVER, Spring rejects a call made inside an existing transaction and runs
     * the method without one. All transaction boundaries therefore come from m_transactionHelper
     * calls inside the method body.
     */
    @Override @Transactional(propagation = Propagation.NEVER)  // Managed in the method
    public void perform(@NotNull @NonNls OperationContext<PruneChangeHistoryArguments, StringValueResult> context)
            throws InterruptedException {
        // Runs the base-class handling before the timer starts and before any transaction is
        // opened.
        super.perform(context);
        // Logged at DEBUG in the innermost finally block, so the elapsed time is reported on
        // success, on the early return and on failure.
        final Timer timer = new com.ralvibex.timer.Timer("PruneChangeHistoryOperation.perform");
        // This first transaction covers the revision lookup and the update that flags revisions as
        // pruned. Later stages commit it and open new ones.
        m_transactionHelper.begin("PruneChangeHistoryOperation.perform initial");
        PruneChangeHistoryArguments args = (PruneChangeHistoryArguments) context.getArguments();
        // Computed even when forcePruneAll is set, in which case it goes unused. Example: 30 days
        // gives 30 × 86,400,000 = 2,592,000,000 ms.
        final Long millisecondsToKeep = TimeUnit.DAYS.toMillis(args.getDaysToKeep());
        // Starts as the current time. Unless forcePruneAll is true it is moved back by the
        // retention period, so with forcePruneAll every revision older than now qualifies.
        Date pruneBefore = new Date();

        // prune all revisions that end before the following date time.
        // if the option "force prune all" is true, then delete everything
        if (args.getForcePruneAll() == null || !args.getForcePruneAll()) {
            // Example: if now is 1,000,000,000,000 ms and 1 day is kept, the cut-off becomes
            // 1,000,000,000,000 − 86,400,000 = 999,913,600,000 ms.
            pruneBefore.setTime(pruneBefore.getTime() - millisecondsToKeep);
        }

        // Sums the revisions flagged in the first stage and the rows deleted in every later stage.
        // The total goes into the result text, which is why that text says deleted or modified.
        long rowsDeleted = 0;
        try {
            // Finds the newest revision strictly older than the cut-off. The timestamp is compared
            // with the cut-off in epoch milliseconds, and ordering descending with one result
            // picks the newest. From here on, every stage uses this revision's id rather than the
            // timestamp, selecting rows with a revision id less than or equal to it.
            ChangeHistoryRevision lastRevisionToPrune = (ChangeHistoryRevision) m_dao.createQuery(
                "FROM ChangeHistoryRevision" +
                " WHERE timestamp < :pruneBefore" +
                "      ORDER BY timestamp DESC")
                .setParameter("pruneBefore", pruneBefore.getTime())
                .setMaxResults(1)
                .setComment("PruneChangeHistoryArguments.perform")
                .uniqueResult();

            // When no revision is older than the cut-off, the result reports 0 rows. Returning
            // from inside the try still runs the finally block, which closes the transaction and
            // logs the timer.
            if (lastRevisionToPrune == null) {
                log.info("Pruning change history: nothing to prune");
                context.setOutcome(new SuccessWithResult(
                        new StringValueResult(rowsDeleted + " rows deleted or modified")));
                return;
            }

            // This is the inclusive upper bound bound to :revisionId in every later statement.
            int lastRevisionToPruneId = lastRevisionToPrune.getId();
            log.info("Pruning change history up to revision " +
                lastRevisionToPruneId + " (inclusive)");

            // Flag the revisions being pruned
            int rowCount = ((Integer) m_dao.createQuery(
                      "UPDATE ChangeHistoryRevision"
                    + " SET pruned = TRUE"
                    + " WHERE pruned = FALSE"
                    + " AND id <= :revisionId ")
                .setInteger("revisionId", lastRevisionToPruneId)
                .setComment("PruneChangeHistoryArguments.perform")
                .executeUpdate());

            // The flagged revisions are updated, not deleted, but they still count toward the
            // reported total. Only revisions not already flagged are updated, so a repeated run
            // counts only newly flagged ones.
            rowsDeleted += rowCount;
            log.info("Marked " + rowCount + " revisions as pruned in " +
                    "ec_change_history_revision");

            // Delete the changes that only record auditing changes
            m_transactionHelper.commitAndBegin(
                    "PruneChangeHistoryOperation.perform " +
                            "auditing changed");

            // This delete runs in a new transaction after the flag update is committed. It removes
            // entity changes up to the cut-off revision whose only content is an auditing change.
            rowCount = ((Integer) m_dao.createQuery(
                    "DELETE FROM EntityChange" +
                            " WHERE "+
                            "      auditingChanged = TRUE " +
                            "     AND changeHistoryRevision.id <= :revisionId")
                    .setInteger("revisionId", lastRevisionToPruneId)
                    .setComment("PruneChangeHistoryArguments.perform")
                    .executeUpdate());

            // Adds the auditing-change deletions to the running total before the per-entity-type
            // stages begin.
            rowsDeleted += rowCount;
            log.info("Pruned " + rowCount + " auditing changed rows from " +
                    "ec_entity_change");

            // These three lists are filled in the same loop iteration, so index i refers to the
            // same entity type in all of them. The rename loop later in perform depends on that
            // alignment.
            List<String> entityTypeNames = new ArrayList();
            List<String> auditEntityNames = new ArrayList();
            List<String> auditTableNames = new ArrayList();

            // Read once and reused by every branch below.
            DatabaseType databaseType = m_databaseConfiguration.getType();
            // Each audited entity type with an implementation class gets three stages in this
            // loop: deleting old audit rows, then descendant non-rename changes, then primary
            // non-rename changes. The order matters because the later stages keep changes that
            // still have an audit row, so the audit rows must be pruned first.
            for (EntityType entityType : EntityTypeRegistry.allTypes()) {
                // Only the first implementation class is examined afterwards, so a type needs at
                // least one.
                if (entityType.getImplementationClasses().size() < 1) {
                    //  Skip EntityTypes that aren't bound to any implementation classes
                    continue;
                }
                // Whether the type is audited, and what its audit table and audit entity are
                // called, are decided only from this first class.
                Class<? extends Entity> firstImplementation =
                        entityType.getImplementationClasses().get(0);

                // Types whose first implementation lacks the Envers @Audited annotation have no
                // audit table and are skipped entirely. They are also left out of the rename
                // stages.
                if (!firstImplementation.isAnnotationPresent(Audited.class)) {
                    //  Skip entity types that are not audited
                    continue;
                }

                // Used directly as a table name in native SQL and in log messages, while the HQL
                // statements use auditEntityName instead.
                String auditTableName;
                // An explicit Envers @AuditTable annotation, when present, gives the audit table
                // name directly.
                Annotation auditTable =
                        firstImplementation.getAnnotation(AuditTable.class);

                // Without @AuditTable, the audit table name is built from the JPA @Table name.
                // Example: @Table(name = "EC_FOO") becomes "ec_foo", then "ec_foo_aud".
                if (auditTable == null) {
                    // The table of StringPropertyImpl is declared on AbstractProperty
                    if (firstImplementation.equals(StringPropertyImpl.class)) {
                        // Replacing the class here also changes the audit entity name built below,
                        // which becomes the AbstractProperty class name plus "_AUD".
                        firstImplementation = AbstractProperty.class;
                    }
                    // Derive the audit table name from the entity's table name
                    Annotation table =
                            firstImplementation.getAnnotation(Table.class);
                    // These assertions are checked only when the JVM runs with assertions enabled.
                    // Otherwise a missing @Table fails with a NullPointerException on the cast's
                    // name() call, which the catch block turns into a database error.
                    assert table != null;
                    auditTableName = ((Table) table).name();
                    assert auditTableName != null;
                    auditTableName = auditTableName.toLowerCase();
                    assert auditTableName.startsWith("ec_");
                    // The audit table is the original table name + "_aud"
                    auditTableName += "_aud";
                    assert auditTableName.length() <= 30;
                } else {
                    // The value of @AuditTable is used exactly as written, with no lower-casing or
                    // suffix.
                    auditTableName = ((AuditTable) auditTable).value();
                }
                // Added before the audit entity name, but in the same iteration, so the three
                // lists stay the same length.
                auditTableNames.add(auditTableName);

                // Audit entity name: class name (without the "class " prefix
                // of Class.toString()) + "_AUD"
                String auditEntityName = firstImplementation.toString() + "_AUD";
                // Class.toString() on a class returns "class " plus the fully qualified name, and
                // substring(6) removes that six-character prefix. Example: a class com.x.Foo gives
                // "class com.x.Foo_AUD", which becomes "com.x.Foo_AUD".
                auditEntityName = auditEntityName.substring(6);
                // Used as the :entityType parameter in the rename stages after this loop.
                entityTypeNames.add(entityType.getName());
                auditEntityNames.add(auditEntityName);

                // remove obsolete audit data for all entity types that support auditing
                m_transactionHelper.commitAndBegin(
                        "PruneChangeHistoryOperation.perform " + ArgumentName.entityTypeName + " audit table");
                // Deletes audit rows for this type whose revend is at or below the cut-off, and
                // rows with revtype 2 whose own revision is at or below it. The audit entity name
                // is concatenated into the HQL because query parameters cannot name an entity.
                rowCount = ((Integer) m_dao.createQuery(
                        "DELETE FROM " + auditEntityName + " " +
                        "WHERE revend <= :revisionId " +
                        "OR (" +
                        "revtype = 2" +
                        "AND originalId.REV.id <= :revisionId" +
                        ")")
                    .setInteger("revisionId", lastRevisionToPruneId)
                    .setComment("PruneChangeHistoryArguments.perform")
                    .executeUpdate());
                // Each entity type adds its own audit-row count.
                rowsDeleted += rowCount;
                log.info("Pruned " + rowCount + " obsolete rows from " + auditTableName);

                // Delete changes whose descendant change is a non-rename change
                // of this entity type that no longer has a matching audit row
                m_transactionHelper.commitAndBegin(
                        "PruneChangeHistoryOperation.perform " + ArgumentName.entityTypeName + " descendant" +
                                " changed non-rename entity change");
                // Native SQL for MySQL and MariaDB, with the subquery wrapped in a derived table
                if (databaseType == DatabaseType.mysql || databaseType == DatabaseType.mariadb) {
                    // MySQL and MariaDB reject a DELETE whose subquery reads the table being
                    // deleted from. Wrapping the inner SELECT in the derived table "temp" makes it
                    // acceptable. The statement removes changes up to the cut-off whose descendant
                    // change is a primary change of this type with no path change and no audit row
                    // for the same entity and revision.
                    rowCount = m_dao.createSQLQuery(
                        "DELETE FROM ec_entity_change " +
                        "WHERE audit_revision_id <= :revisionId " +
                        "AND descendant_change_id IN (" +
                        "   SELECT id FROM " +
                        "    (" +
                        "   SELECT ec.id FROM ec_entity_change AS ec" +
                        "        WHERE ec.audit_revision_id <= :revisionId" +
                        "        AND ec.descendant_change_id IS NULL" +
                        "        AND ec.entity_type = :entityType" +
                        "        AND (ec.before_path_id IS NULL " +
                        "             OR ec.after_path_id IS NULL " +
                        "             OR ec.before_path_id = ec.after_path_id)" +
                        "        AND NOT EXISTS(" +
                        "            SELECT a.id " +
                        "            FROM " + auditTableName + " AS a " +
                        "           WHERE a.id = ec.entity_id " +
                        "           AND a.rev = ec.audit_revision_id)" +
                        "    )temp)")
                        .setInteger("revisionId", lastRevisionToPruneId)
                        .setString("entityType", entityType.getName())
                        .setComment("PruneChangeHistoryArguments.perform")
                        .executeUpdate();
                } else {
                   // Same selection as the MySQL branch, written in HQL against EntityChange and
                   // the audit entity. Here the non-rename test compares path ids, and the audit
                   // match uses originalId.id and originalId.REV.id.
                   rowCount = ((Integer) m_dao.createQuery(
                        "DELETE FROM EntityChange " +
                        "WHERE changeHistoryRevision.id <= :revisionId " +
                        "AND descendantChange.id IN (" +
                        "   SELECT id FROM EntityChange AS ec" +
                        "     WHERE ec.changeHistoryRevision.id <= :revisionId" +
                        "     AND ec.descendantChange IS NULL" +
                        "     AND ec.entityReference.type = :entityType" +
                        "     AND (ec.beforePath IS NULL " +
                        "          OR ec.afterPath IS NULL " +
                        "          OR ec.beforePath.id = ec.afterPath.id)" +
                        "     AND NOT EXISTS(" +
                        "         SELECT a.originalId.id " +
                        "         FROM " + auditEntityName + " AS a " +
                        "        WHERE a.originalId.id = ec.entityReference.id "+
                        "        AND a.originalId.REV.id = ec.changeHistoryRevision.id)" +
                        ")")
                        .setInteger("revisionId", lastRevisionToPruneId)
                        .setString("entityType", entityType.getName())
                        .setComment("PruneChangeHistoryArguments.perform")
                        .executeUpdate());
                }

                // Descendant changes are removed before the primary changes they point at. Once
                // the next stage deletes those primary rows, this IN subquery could no longer find
                // them.
                rowsDeleted += rowCount;
                log.info("Pruned " + rowCount + " descendant " +
                        entityType.getName() +
                        " changed non-rename rows from ec_entity_change");

                // delete primary non-rename changes of this entity type that have no audit row
                m_transactionHelper.commitAndBegin(
                        "PruneChangeHistoryOperation.perform " + ArgumentName.entityTypeName + " primary" +
                                " non-rename entity change");
                // Removes the primary non-rename changes that the previous stage used to find
                // descendants. The conditions are the same: up to the cut-off, no descendant, this
                // entity type, path unchanged or missing, and no audit row for that entity at that
                // revision.
                rowCount = ((Integer) m_dao.createQuery(
                        "DELETE FROM EntityChange AS ec" +
                        " WHERE changeHistoryRevision.id <= :revisionId " +
                        "AND descendantChange IS NULL" +
                        " AND entityReference.type = :entityType" +
                        " AND (beforePath IS NULL " +
                        "      OR afterPath IS NULL " +
                        "      OR beforePath.id = afterPath.id)" +
                        " AND NOT EXISTS(" +
                        "     SELECT a.originalId.id " +
                        "     FROM " + auditEntityName + " AS a " +
                        "    WHERE a.originalId.id = ec.entityReference.id "+
                        "    AND a.originalId.REV.id = ec.changeHistoryRevision.id)"
                    )
                        .setInteger("revisionId", lastRevisionToPruneId)
                        .setString("entityType", entityType.getName())
                        .setComment("PruneChangeHistoryArguments.perform")
                        .executeUpdate());

                // After this, the loop moves to the next entity type. Rename changes of all types
                // are handled only after every type's audit rows and non-rename changes are gone.
                rowsDeleted += rowCount;
                log.info("Pruned " + rowCount + " primary " +
                        entityType.getName() +
                        " changed non-rename rows from ec_entity_change");
            }

            // Now take care of the rename changes of each audited entity type
            for (int i=0; i < auditEntityNames.size(); i++) {
                // A rename change (ec2) is a primary change of this type, at or below the cut-off,
                // whose before and after path names differ and that has no audit row. It is kept
                // if an earlier primary non-rename change (ec1) has an after path that starts with
                // ec2's before path. Example: ec2 renames /a/b to /a/c at revision 50, and ec1 at
                // revision 40 has after path /a/b/x. The prefix matches, so ec2 is kept. This
                // statement deletes the descendants of the selected rename changes.
                m_transactionHelper.commitAndBegin(
                        "PruneChangeHistoryOperation.perform " + entityTypeNames.get(i) + " descendant " +
                                "changed rename entity change");
                // Removes all of the descendants that are renames from the Pruned set of records.
                assert databaseType != null;
                // On MySQL/MariaDB the rename selection is wrapped in the derived table "temp",
                // for the same reason as the non-rename stage. The prefix test is written as LIKE
                // CONCAT(before path, '%').
                if (databaseType == DatabaseType.mysql || databaseType == DatabaseType.mariadb){
                    rowCount = m_dao.createSQLQuery(
                            "DELETE FROM ec_entity_change " +
                                    "WHERE descendant_change_id IN (" +
                                    "   SELECT * FROM(" +
                                    "    SELECT ec2.id " +
                                    "    FROM ec_entity_change AS ec2 " +
                                    "    INNER JOIN ec_pooled_string AS ec2bp " +
                                    "    ON ec2bp.id = ec2.before_path_id " +
                                    "    INNER JOIN ec_pooled_string AS ec2ap " +
                                    "    ON ec2ap.id = ec2.after_path_id " +
                                    "    WHERE ec2.descendant_change_id IS NULL" +
                                    "    AND ec2.audit_revision_id <= :revisionId " +
                                    "    AND ec2bp.name <> ec2ap.name " +
                                    "    AND ec2.entity_type = :entityType " +
                                    "    AND NOT EXISTS(" +
                                    "        SELECT ec1.id FROM ec_entity_change AS ec1 " +
                                    "        INNER JOIN ec_pooled_string AS ec1ap" +
                                    "        ON ec1ap.id = ec1.after_path_id " +
                                    "        WHERE ec1.descendant_change_id IS NULL " +
                                    "        AND (ec1.before_path_id IS NULL " +
                                    "             OR ec1.after_path_id IS NULL " +
                                    "             OR ec1.before_path_id = ec1.after_path_id)" +
                                    "        AND ec1.audit_revision_id < ec2.audit_revision_id " +
                                    "        AND ec1ap.name LIKE CONCAT(ec2bp.name, '%') " +
                                    "    ) " +
                                    "    AND NOT EXISTS(" +
                                    "        SELECT a.id " +
                                    "        FROM " + auditTableNames.get(i) + " AS a " +
                                    "       WHERE a.id = ec2.entity_id " +
                                    "       AND a.rev = ec2.audit_revision_id " +
                                    "    )" +
                                    "    )temp " +
                                    ")")
                                    .setInteger("revisionId", lastRevisionToPruneId)
                                    .setString("entityType", entityTypeNames.get(i))
                                    .setComment("PruneChangeHistoryArguments.perform")
                                    .executeUpdate();
                } else {
                   // On Oracle the path names are compared with DBMS_LOB functions, because plain
                   // comparison operators cannot be applied to LOB columns. Here the prefix test
                   // requires ec2's before path to occur at position 1 of ec1's after path. No
                   // derived-table wrapper is needed.
                   if (databaseType.equals(DatabaseType.oracle)) {
                        // The Oracle statement selects the same rename changes as the other
                        // branches, using the DBMS_LOB comparisons described above.
                        rowCount = m_dao.createSQLQuery(
                                "DELETE FROM ec_entity_change " +
                                "WHERE descendant_change_id IN (" +
                                "   SELECT ec2.id " +
                                "    FROM ec_entity_change ec2 " +
                                "    INNER JOIN ec_pooled_string ec2bp" +
                                "    ON ec2bp.id = ec2.before_path_id " +
                                "    INNER JOIN ec_pooled_string ec2ap" +
                                "    ON ec2ap.id = ec2.after_path_id " +
                                "    WHERE ec2.descendant_change_id IS NULL" +
                                "    AND ec2.audit_revision_id <= :revisionId " +
                                // TODO: can we coalesce these into a single condition?
                                "    AND DBMS_LOB.COMPARE(ec2bp.name, ec2ap.name) <> 0 " +
                                "    AND ec2.entity_type = :entityType " +
                                "    AND NOT EXISTS(" +
                                "        SELECT ec1.id FROM ec_entity_change ec1 " +
                                "        INNER JOIN ec_pooled_string ec1ap" +
                                "        ON ec1ap.id = ec1.after_path_id " +
                                "        WHERE ec1.descendant_change_id IS NULL " +
                                "        AND (ec1.before_path_id IS NULL " +
                                "             OR ec1.after_path_id IS NULL " +
                                "             OR ec1.before_path_id = ec1.after_path_id)" +
                                "        AND ec1.audit_revision_id < ec2.audit_revision_id " +
                                "        AND DBMS_LOB.INSTR(ec1ap.name, ec2bp.name) = 1 " +
                                "    ) " +
                                "    AND NOT EXISTS(" +
                                "        SELECT a.id " +
                                "        FROM " + auditTableNames.get(i) + " a " +
                                "       WHERE a.id = ec2.entity_id " +
                                "       AND a.rev = ec2.audit_revision_id " +
                                "    )" +
                                ")")
                                .setInteger("revisionId", lastRevisionToPruneId)
                                .setString("entityType", entityTypeNames.get(i))
                                .setComment("PruneChangeHistoryArguments.perform")
                                .executeUpdate();
                   } else {
                        // Portable HQL version of the same selection. Prefix matching uses LIKE
                        // with the || concatenation operator, and the audit lookup goes through
                        // the audit entity name at index i.
                        rowCount = ((Integer) m_dao.createQuery(
                                "DELETE FROM EntityChange" +
                                " WHERE descendantChange.id IN (" +
                                "    SELECT ec2.id " +
                                "    FROM EntityChange AS ec2 " +
                                "    INNER JOIN ec2.beforePath AS ec2bp " +
                                "    INNER JOIN ec2.afterPath AS ec2ap " +
                                "    WHERE ec2.descendantChange IS NULL" +
                                "    AND ec2.changeHistoryRevision.id <= :revisionId " +
                                "    AND ec2bp.name != ec2ap.name " +
                                "    AND ec2.entityReference.type = :entityType " +
                                "    AND NOT EXISTS(" +
                                "        SELECT ec1.id FROM EntityChange AS ec1 " +
                                "        INNER JOIN ec1.afterPath AS ec1ap " +
                                "        WHERE ec1.descendantChange IS NULL " +
                                "        AND (ec1.beforePath IS NULL " +
                                "             OR ec1.afterPath IS NULL " +
                                "             OR ec1.beforePath.id = ec1.afterPath.id)" +
                                "        AND ec1.changeHistoryRevision.id < ec2.changeHistoryRevision.id " +
                                "        AND ec1ap.name LIKE ec2bp.name||'%' " +
                                "    ) " +
                                "    AND NOT EXISTS(" +
                                "        SELECT a.originalId.id " +
                                "        FROM " + auditEntityNames.get(i) + " AS a " +
                                "       WHERE a.originalId.id = ec2.entityReference.id " +
                                "       AND a.originalId.REV.id = ec2.changeHistoryRevision.id " +
                                "    )" +
                                ")")
                                .setInteger("revisionId", lastRevisionToPruneId)
                                .setString("entityType", entityTypeNames.get(i))
                                .setComment("PruneChangeHistoryArguments.perform")
                                .executeUpdate());
                   }
                }

                // Descendant rename rows are counted before the primary rename rows, which are
                // deleted next using the same conditions.
                rowsDeleted += rowCount;
                log.info("Pruned " + rowCount + " no longer needed descendant " + entityTypeNames.get(i) +
                        " changed rename rows from ec_entity_change");

                // now handle primary rename/re-parents for this entity type
                m_transactionHelper.commitAndBegin("PruneChangeHistoryOperation.perform " + entityTypeNames.get(i) + " primary " +
                        "rename entity change");
                // Deletes the rename changes themselves, chosen by the same conditions as the
                // descendant stage above. It runs second so that the previous statement could
                // still find the descendants through these rows.
                if (databaseType.equals(DatabaseType.mysql) || databaseType.equals(DatabaseType.mariadb)) {
                        rowCount = m_dao.createSQLQuery(
                                "DELETE FROM ec_entity_change " +
                                "WHERE id IN (" +
                                "   SELECT * FROM(" +
                                "    SELECT ec2.id " +
                                "    FROM ec_entity_change AS ec2" +
                                "    INNER JOIN ec_pooled_string AS ec2bp" +
                                "    ON ec2bp.id = ec2.before_path_id " +
                                "    INNER JOIN ec_pooled_string AS ec2ap" +
                                "    ON ec2ap.id = ec2.after_path_id " +
                                "    WHERE ec2.descendant_change_id IS NULL" +
                                "    AND ec2.audit_revision_id <= :revisionId " +
                                "    AND ec2bp.name <> ec2ap.name " +
                                "    AND ec2.entity_type = :entityType " +
                                "    AND NOT EXISTS(" +
                                "        SELECT ec1.id FROM ec_entity_change AS ec1" +
                                "        INNER JOIN ec_pooled_string AS ec1ap" +
                                "        ON ec1ap.id = ec1.after_path_id " +
                                "        WHERE ec1.descendant_change_id IS NULL " +
                                "        AND (ec1.before_path_id IS NULL " +
                                "             OR ec1.after_path_id IS NULL " +
                                "             OR ec1.before_path_id = ec1.after_path_id)" +
                                "        AND ec1.audit_revision_id < ec2.audit_revision_id " +
                                "        AND ec1ap.name LIKE CONCAT(ec2bp.name, '%') " +
                                "    ) " +
                                "    AND NOT EXISTS(" +
                                "        SELECT a.id " +
                                "        FROM " + auditTableNames.get(i) + " AS a" +
                                "       WHERE a.id = ec2.entity_id " +
                                "       AND a.rev = ec2.audit_revision_id " +
                                "    )" +
                                "    )temp " +
                                ")")
                                .setInteger("revisionId", lastRevisionToPruneId)
                                .setString("entityType", entityTypeNames.get(i))
                                .setComment("PruneChangeHistoryArguments.perorm")
                                .executeUpdate();
                } else {

                    // Same as the Oracle descendant statement, except that it matches the change's
                    // own id instead of descendant_change_id.
                    if (databaseType.equals(DatabaseType.oracle)) {
                        rowCount = m_dao.createSQLQuery(
                                "DELETE FROM ec_entity_change " +
                                " WHERE id IN (" +
                                "   SELECT ec2.id " +
                                "    FROM ec_entity_change ec2 " +
                                "    INNER JOIN ec_pooled_string ec2bp" +
                                "    ON ec2bp.id = ec2.before_path_id " +
                                "    INNER JOIN ec_pooled_string ec2ap" +
                                "    ON ec2ap.id = ec2.after_path_id " +
                                "    WHERE ec2.descendant_change_id IS NULL" +
                                "    AND ec2.audit_revision_id <= :revisionId " +
                                // TODO: can we coalesce these into a single condition?
                                "    AND DBMS_LOB.COMPARE(ec2bp.name, ec2ap.name) <> 0 " +
                                "    AND ec2.entity_type = :entityType " +
                                "    AND NOT EXISTS(" +
                                "        SELECT ec1.id FROM ec_entity_change ec1 " +
                                "        INNER JOIN ec_pooled_string ec1ap" +
                                "        ON ec1ap.id = ec1.after_path_id " +
                                "        WHERE ec1.descendant_change_id IS NULL " +
                                "        AND (ec1.before_path_id IS NULL " +
                                "             OR ec1.after_path_id IS NULL " +
                                "             OR ec1.before_path_id = ec1.after_path_id)" +
                                "        AND ec1.audit_revision_id < ec2.audit_revision_id " +
                                "        AND DBMS_LOB.INSTR(ec1ap.name, ec2bp.name) = 1 " +
                                "    ) " +
                                "    AND NOT EXISTS(" +
                                "        SELECT a.id " +
                                "        FROM " + auditTableNames.get(i) + " a " +
                                "       WHERE a.id = ec2.entity_id " +
                                "       AND a.rev = ec2.audit_revision_id " +
                                "    )" +
                                ")")
                                .setInteger("revisionId", lastRevisionToPruneId)
                                .setString("entityType", entityTypeNames.get(i))
                                .setComment("PruneChangeHistoryArguments.perform")
                                .executeUpdate();
                    } else {
                        // Portable HQL form of the primary rename delete. It differs from the
                        // descendant HQL only in matching on id.
                        rowCount = ((Integer) m_dao.createQuery(
                                //TODO: Test Whether we can use "LIKE" using entityFqn is equivalent or better than doing it using pooled string table names.
                                "DELETE FROM EntityChange" +
                                        " WHERE id IN (" +
                                        "    SELECT ec2.id " +
                                        "    FROM EntityChange AS ec2 " +
                                        "    INNER JOIN ec2.beforePath AS ec2bp " +
                                        "    INNER JOIN ec2.afterPath AS ec2ap " +
                                        "    WHERE ec2.descendantChange IS NULL" +
                                        "    AND ec2.changeHistoryRevision.id <= :revisionId " +
                                        "    AND ec2bp.name != ec2ap.name " +
                                        "    AND ec2.entityReference.type = :entityType " +
                                        "    AND NOT EXISTS(" +
                                        "        SELECT ec1.id FROM EntityChange AS ec1 " +
                                        "        INNER JOIN ec1.afterPath AS ec1ap " +
                                        "        WHERE ec1.descendantChange IS NULL " +
                                        "        AND (ec1.beforePath IS NULL " +
                                        "             OR ec1.afterPath IS NULL " +
                                        "             OR ec1.beforePath.id = ec1.afterPath.id)" +
                                        "        AND ec1.changeHistoryRevision.id < ec2.changeHistoryRevision.id " +
                                        "        AND ec1ap.name LIKE ec2bp.name||'%' " +
                                        "    ) " +
                                        "    AND NOT EXISTS(" +
                                        "        SELECT a.originalId.id " +
                                        "        FROM " + auditEntityNames.get(i) + " AS a " +
                                        "       WHERE a.originalId.id = ec2.entityReference.id " +
                                        "       AND a.originalId.REV.id = ec2.changeHistoryRevision.id " +
                                        "    )" +
                                        ")")
                                .setInteger("revisionId", lastRevisionToPruneId)
                                .setString("entityType", entityTypeNames.get(i))
                                .setComment("PruneChangeHistoryArguments.perform")
                                .executeUpdate());
                    }
                }
                // After the last entity type, the running total includes every rename stage.
                rowsDeleted += rowCount;
                log.info("Pruned " + rowCount + " no longer needed primary " +
                        entityTypeNames.get(i) +
                        " changed rename rows from ec_entity_change");
            }
            // Delete all the paths which are no longer referenced by properties or entity changes.
            m_transactionHelper.commitAndBegin("PruneChangeHistoryOperation.perform " +
                    "pooled string table");
            // Pooled strings are cleaned up last, because the earlier deletes of audit rows and
            // entity changes are what leave strings unreferenced.
            assert databaseType != null;
            // A pooled string is deleted only if no property, property audit row or property
            // subscription uses it as a path, and no entity change uses it as a before path, after
            // path or modified-column-names value.
            if(databaseType == DatabaseType.mysql || databaseType== DatabaseType.mariadb){
                // The derived table "temp" is needed on MySQL/MariaDB because the subquery reads
                // ec_pooled_string, the table being deleted from.
                rowCount = m_dao.createSQLQuery(
                "DELETE FROM ec_pooled_string " +
                        "WHERE id IN (" +
                        "   SELECT * FROM(" +
                        "    SELECT ps.id FROM ec_pooled_string AS ps " +
                        "    WHERE NOT EXISTS (SELECT 1 FROM ec_property AS p WHERE p.path_id = ps.id)" +
                        "    AND NOT EXISTS (SELECT 1 FROM ec_property_aud AS pa WHERE pa.path_id = ps.id)" +
                        "    AND NOT EXISTS (SELECT 1 FROM ec_property_subscription AS prs WHERE prs.path_id = ps.id)" +
                        "    AND NOT EXISTS (SELECT 1 FROM ec_entity_change AS ec WHERE ec.before_path_id = ps.id OR ec.after_path_id = ps.id OR ec.modified_column_names_id = ps.id))temp)")
                .setComment("PruneChangeHistoryArguments.perform")
                .executeUpdate();
            }else {
                // Used for every other database, Oracle included. Table aliases are written
                // without AS, which Oracle does not accept before a table alias.
                rowCount = ((Integer) m_dao.createSQLQuery(
                        "DELETE FROM ec_pooled_string " +
                                "WHERE id IN (" +
                                "    SELECT ps.id FROM ec_pooled_string ps " +
                                "    WHERE NOT EXISTS (SELECT 1 FROM ec_property p WHERE p.path_id = ps.id)" +
                                "    AND NOT EXISTS (SELECT 1 FROM ec_property_aud pa WHERE pa.path_id = ps.id)" +
                                "    AND NOT EXISTS (SELECT 1 FROM ec_property_subscription prs WHERE prs.path_id = ps.id)" +
                                "    AND NOT EXISTS (SELECT 1 FROM ec_entity_change ec WHERE ec.before_path_id = ps.id OR ec.after_path_id = ps.id OR ec.modified_column_names_id = ps.id))")
                        .setComment("PruneChangeHistoryArguments.perform")
                        .executeUpdate());
            }
            // Adds the last stage's count, so the total covers every stage.
            rowsDeleted += rowCount;
            log.info(new StringBuilder()
                    .append("Pruned ").append(rowCount)
                    .append(" no-longer needed rows from ")
                    .append("ec_pooled_string")
                    .toString());
            rowsDeleted += 0;
            // Commits the pooled-string delete. Every earlier stage was already committed by the
            // commitAndBegin that started the next stage.
            m_transactionHelper.commit();
        } catch (Exception e) {
            // Any exception, including InterruptedException, is wrapped as a database error, and
            // stages committed earlier stay committed. The message adds ": " plus the cause unless
            // the cause is the exception itself. When getCause() returns null, the text ends in ":
            // null".
            throw EcException.code(ErrorCodes.DatabaseError).cause(e)
                    .location(context.getArgumentSource(ArgumentName.licenseData))
                    .message("Unable to prune the change history: %s", e + (Objects.equals(e.getCause(), e) ? "" : ": " + e.getCause()))
                    .build();
        } finally {
            // Runs on success, on the early return and on failure, so the helper's transaction is
            // closed whatever happens.
            try {
                // The nested finally makes sure the timer is logged even if close throws.
                m_transactionHelper.close();
            } finally {
                timer.logElapsed(log, LogLevel.DEBUG);
            }
        }

        // Reached only when every stage has committed, because the catch block rethrows and the
        // early return has already set its own outcome.
        log.info("Pruning change history: total of " + rowsDeleted + " rows " +
                "deleted or modified.");
        // The result is a plain sentence containing the summed count, for example "1234 rows
        // deleted or modified".
        context.setOutcome(new SuccessWithResult(
                new StringValueResult(rowsDeleted + " rows deleted or modified")));
    }
}
