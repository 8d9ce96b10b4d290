/*
 * Runs new or changed Perl setup scripts found in DATA_DIRECTORY/server/setup, one by one in name
 * order, under a temporary "setup" session that each script receives through its environment.
 * perform lists and sorts the directory, turns off the transaction aspect, and drives the
 * transactions itself through the TransactionHelper. It first creates and commits the session,
 * then calls reloadSingleSetupScript for each entry, then deletes the session and commits. Each
 * script has a SetupScript record whose stored checksum decides whether the script runs again. A
 * script is skipped when its checksum is unchanged; a failed or interrupted run throws
 * SetupScriptError and stops the remaining scripts.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.dao.SetupScriptFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.domain.Session;
import com.ralvibex.domain.SessionType;
import com.ralvibex.domain.SetupScript;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.transaction.TransactionAspect;
import com.ralvibex.transaction.TransactionHelper;
import com.ralvibex.transaction.TransactionState;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.FileUtil;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SecretDataMasker;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithoutResult;
import com.ralvibex.util.SystemUtil;
import com.google.common.base.Objects;
import com.google.common.collect.Ordering;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Exposed as PUT /server with request=reloadSetupScripts, built from the three constants below,
 * and it needs modify privilege on the "admin" system object.
 */
@Api(description = "Run new, modified, or previously unsuccessful setup scripts.", hidden = Hidden.internal)
@NoLicenseRequired
@Permission(type = SystemObject.class, systemType = "admin", privilege = Privilege.modify)
@RestMapping(value = ReloadSetupScriptsOperation.ROOT_URI_PATH,
             method = HttpMethod.PUT,
             parameters = ReloadSetupScriptsOperation.REQUEST_ARGUMENT,
             resource = ReloadSetupScriptsOperation.ESCAPED_RESOURCE_NAME)
public class ReloadSetupScriptsOperation extends ApiOperationSupport<Arguments, Void> {

    static final String ESCAPED_RESOURCE_NAME = "setupScript";
    static final String REQUEST_ARGUMENT = "request=reloadSetupScripts";
    static final String ROOT_URI_PATH = "/server";

    private static final Log log = LogFactory.getLog(ReloadSetupScriptsOperation.class);
    /**
     * Stateless and shared, so every call to perform uses the same name-only ordering.
     */
    private static final Comparator<File> FILE_NAME_COMPARATOR = new FileNameComparator();

    @Lazywired
    private Dao m_dao;
    @Lazywired
    private SessionManager m_sessionManager;
    @Lazywired
    private SetupScriptFactory m_setupScriptFactory;
    @Lazywired
    private TransactionAspect m_transactionAspect;
    @Lazywired
    private TransactionHelper m_transactionHelper;
    @Lazywired
    private TransactionState m_transactionState;

    /**
     * Both ports come only from the setters at the end of the class and are passed to each script;
     * if a setter is never called, the script gets "0".
     */
    private int m_httpPort;
    private int m_httpsPort;

    public ReloadSetupScriptsOperation() {
        super(Arguments.class);
    }

    @Override
    @Transactional(propagation = Propagation.NEVER)
    public void perform(@NotNull final OperationContext<Arguments, Void> context) throws InterruptedException {
        super.perform(context);
        // A missing directory, or a plain file at that path, is not an error: the operation logs a
        // warning and still reports success.
        final File setupDir = new File(new File(SystemUtil.getProperty("DATA_DIRECTORY"), "server"), "setup");
        if (!setupDir.exists() || !setupDir.isDirectory()) {
            log.warn("Setup scripts directory doesn't exist or isn't a directory: %s", setupDir.getAbsolutePath());
            context.setOutcome(new SuccessWithoutResult());
            return;
        }

        List<File> scripts = new ArrayList<File>();
        try {
            // listFiles returns null on an I/O error; that case and any thrown exception leave the
            // list empty, which then ends the call as a success with nothing run.
            File[] files = setupDir.listFiles();
            if (files != null) {
                scripts.addAll(Arrays.asList(files));
            }
        } catch (Exception e) {
            log.error(e, "Unable to list files in setup directory '%s': %s", setupDir.getAbsolutePath(), e);
        }
        if (scripts.isEmpty()) {
            if (log.isDebugEnabled()) {
                log.debug("No setup scripts to run");
            }
            context.setOutcome(new SuccessWithoutResult());
            return;
        }
        // Lexical name order fixes the run order: "01_a.pl" runs before "10_b.pl", but "9.pl" runs
        // after "10.pl" because '1' sorts before '9'.
        Collections.sort(scripts, FILE_NAME_COMPARATOR);

        // Transactions are managed explicitly while the scripts run.
        final boolean enabled = m_transactionAspect.setEnabled(false);
        // setEnabled returns the previous state, which the innermost finally restores, so a caller
        // that had the aspect disabled keeps it disabled.
        try {
            m_transactionHelper.begin("reloadSetupScripts");
            // Create the 'system' setup session.
            final Session setupSession =
                    m_sessionManager.createSession(SessionType.setup, "admin",
                            Collections.emptyList(), true, null, true);
            // The session is committed before any script starts, so each external script process
            // can authenticate with its secret id.
            m_transactionHelper.commitAndBegin("reloadSetupScripts");
            // The finally deletes the session even when a script throws; the exception then skips
            // the commit below and goes straight to close.
            try {
                for (final File script : scripts) {
                    reloadSingleSetupScript(script, setupDir, setupSession);
                }
            } finally {
                // Clean up the temporary session:
                m_sessionManager.deleteSession(setupSession);
            }
            m_transactionHelper.commit();
        } finally {
            // The nested finally re-enables the aspect even if close itself throws.
            try {
                m_transactionHelper.close();
            } finally {
                m_transactionAspect.setEnabled(enabled);
            }
        }
        // The count is every directory entry, including subdirectories and non-.pl files that were
        // skipped.
        log.info("Finished loading %d setup scripts", scripts.size());
        context.setOutcome(new SuccessWithoutResult());
    }

    /**
     * Finds or creates the record, compares checksums, and only on a change runs the script and
     * commits its start and finish times. It throws SetupScriptError on a checksum or execution
     * failure.
     */
    private void reloadSingleSetupScript(File script, File setupDir, Session setupSession) throws InterruptedException {
        String name = script.getName();
        // Only regular files ending in the case-sensitive ".pl" run; "setup.PL" and directories
        // are ignored.
        if (!script.isFile() || !name.endsWith(".pl")) {
            return;
        }
        SetupScript setupScript = m_setupScriptFactory.findByName(name);
        if (setupScript == null) {
            if (log.isDebugEnabled()) {
                log.debug("No existing record for setup script '%s', creating a new one", name);
            }
            setupScript = m_setupScriptFactory.create(name);
            // A new record has no checksum, so its first comparison below always counts as a
            // change and the script runs.
            m_dao.store(setupScript);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Record found for setup script '%s'", name);
            }
        }
        String oldChecksum = setupScript.getChecksum();
        String checksum;
        try {
            checksum = FileUtil.computeChecksum(script, oldChecksum);
        } catch (IOException e) {
            log.error(e, "Unable to compute checksum for setup script '%s': %s", name, e.getMessage());
            throw EcException
                    .code(ErrorCodes.SetupScriptError)
                    .cause(e)
                    .message("Unable to compute checksum for setup script '%s': %s", name, e.getMessage())
                    .build();
        }
        // The new checksum is set before the script runs, and the script runs only when the values
        // differ.
        if (!Objects.equal(oldChecksum, checksum)) {
            setupScript.setChecksum(checksum);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Setup script '%s' has not been modified since it was last run and will therefore be skipped", name);
            }
            // Even on a skip, a checksum that FileUtil flags as bogus is recomputed with the
            // one-argument form; a read failure here keeps the old value, and the script still
            // does not run.
            if (FileUtil.isBogusCheckSum(oldChecksum)) {
                // Replace the bogus checksum with a real one.
                try {
                    setupScript.setChecksum(FileUtil.computeChecksum(script));
                } catch (IOException e) {
                    // Ignore; keeping the old checksum is harmless.
                }
            }
            return;
        }

        File installBin = new File(SystemUtil.getProperty("INSTALL_DIRECTORY"), "bin");
        String ecperl = SystemUtil.isWindows() ? "ec-perl.exe" : "ec-perl";
        // Runs INSTALL_DIRECTORY/bin/ec-perl, or ec-perl.exe on Windows, with the script's
        // absolute path as its only argument.
        ProcessBuilder pb = new ProcessBuilder(new File(installBin, ecperl).getAbsolutePath(), script.getAbsolutePath());
        // Merging stderr into stdout lets a single read drain all output, so the child cannot
        // block on an unread error pipe.
        pb.redirectErrorStream(true);
        pb.directory(setupDir);
        Map<String, String> env = pb.environment();
        // The script talks back to the local server over plain HTTP as the setup session created
        // in perform.
        env.put("COMMANDER_SESSIONID", setupSession.getSecretId());
        env.put("COMMANDER_INSTALL_BIN", installBin.getAbsolutePath());
        env.put("COMMANDER_SERVER", "127.0.0.1");
        env.put("COMMANDER_SECURE", "0");
        env.put("COMMANDER_PORT", Integer.toString(m_httpPort));
        env.put("COMMANDER_HTTPS_PORT", Integer.toString(m_httpsPort));

        try {
            log.info("Executing setup script '%s'", name);
            // The start time is the current transaction's start, and the finish time is taken
            // after the process exits.
            setupScript.setStart(new Date(m_transactionState.getTransactionStart()));
            Process p = pb.start();
            // All output is read to end of stream before waitFor, so a chatty script cannot fill
            // the pipe and hang both processes.
            String result = StringUtil.readInput(p.getInputStream());
            int exitCode = p.waitFor();
            setupScript.setFinish(new Date());
            // On a non-zero exit, the full output, with secrets masked, is logged at error level
            // before the exception. On success, a new transaction commits the times, and only a
            // shortened form of the output is logged at debug level.
            if (exitCode != 0) {
                log.error(SecretDataMasker.maskSecrets(StringUtil.convertEol(result)));
                log.error("Execution of setup script '%s' failed with exit code %d", name, exitCode);
                throw EcException
                        .code(ErrorCodes.SetupScriptError)
                        .message("Execution of setup script '%s' failed with exit code %d", name, exitCode)
                        .build();
            }
            // Create a new transaction to commit the script start/end times.
            m_transactionHelper.commitAndBegin("reloadSetupScripts");
            if (log.isDebugEnabled()) {
                log.debug(SecretDataMasker.maskSecrets(StringUtil.convertEol(StringUtil.shortenValues(result))));
            }
            log.info("Setup script '%s' completed successfully", name);
        } catch (IOException e) {
            log.error(e, "Execution of setup script '%s' failed: %s", name, e);
            throw EcException
                    .code(ErrorCodes.SetupScriptError)
                    .message("Execution of setup script '%s' failed: %s", name, e)
                    .build();
        } catch (InterruptedException e) {

            // Restores the interrupt flag that the catch cleared, so callers up the stack still
            // see the interruption.
            Thread.currentThread().interrupt();
            log.error(e, "Execution of setup script '%s' failed: %s", name, e);
            throw EcException
                    .code(ErrorCodes.SetupScriptError)
                    .message("Execution of setup script '%s' failed: %s", name, e)
                    .build();
        }
    }

    /**
     * Extends the raw Guava Ordering so it can serve as a Comparator<File>; it is Serializable and
     * holds no state.
     */
    private static class FileNameComparator extends Ordering implements Serializable {

        /**
         * Plain String.compareTo on the bare file name, so the order is case-sensitive: "B.pl"
         * sorts before "a.pl".
         */
        public int compare(@NotNull @NonNls File f1, @NotNull @NonNls File f2) {
            return f1.getName().compareTo(f2.getName());
        }

        @Override
        public int compare(@NotNull @NonNls Object o1, @NotNull @NonNls Object o2) {
            // Bridge for the raw Ordering signature; a non-File argument fails with
            // ClassCastException.
            return compare((File) o1, (File) o2);
        }
    }

    public void setHttpPort(int httpPort) {
        m_httpPort = httpPort;
    }

    public void setHttpsPort(int httpsPort) {
        m_httpsPort = httpsPort;
    }
}
