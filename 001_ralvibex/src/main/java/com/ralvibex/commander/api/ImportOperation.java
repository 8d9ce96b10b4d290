/*
 * Imports an XML export file. It reads the file header to learn the exported path, job name,
 * version and passkey fingerprint, chooses a full or partial import, and chains to the matching
 * wired operation with the file name, final path, version and attachments, with license checks
 * turned off on the chained call. A full import is chosen when the header gives no path. It
 * refuses a --path argument, and refuses a passkey mismatch unless force is set. A partial import
 * may be moved by --path, and its path must begin with "/".
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.crypto.PasswordCrypter;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.export.ExportInfo;
import com.ralvibex.export.ImportArguments;
import com.ralvibex.export.ImportHelper;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.Paths;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.timer.Timer;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithoutResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Import data from an XML export file. If --disableSchedules is '1', any imported schedules will be disabled. --path can be used to import a single object to a different location from where it was exported. --force can be provided to replace a single object at the provided path.",
        minRequiredArgs = 0,
        auxArgs = "file",
        wrap = true)
@NoLicenseRequired
@Permission(privilege = Privilege.modify, type = SystemObject.class, systemType = "admin")
@RestMapping(value = "/objects", method = HttpMethod.POST, parameters = "request=import", resource = "server")
public class ImportOperation
    extends ApiOperationSupport<ImportArguments, Void>
{
    private static final Log log = LogFactory.getLog(ImportOperation.class);

    @Lazywired
    private ImportHelper m_importHelper;

    @Lazywired
    private PasswordCrypter m_passwordCrypter;

    @Lazywired
    private Operation<?,?> m_fullImportOperation;

    @Lazywired
    private Operation<?,?> m_partialImportOperation;

    public ImportOperation()
    {
        super(ImportArguments.class);
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public void perform(@NotNull OperationContext<ImportArguments, Void> context)
            throws InterruptedException
    {
        super.perform(context);

        ImportArguments args = context.getArguments();

        ExportInfo info;
        try {
            // A header read error becomes an IOException error code located at the file name
            // argument.
            info = parseXmlHeader(context);
        } catch (IOException e) {
            throw EcException.code(ErrorCodes.IOException)
                .location(context.getArgumentSource(ArgumentName.fileName))
                .cause(e)
                .message("Couldn't read import file %s", args.getFileName())
                .build();
        }

        // Decide what kind of import to perform: an export without a path (and not of a job)
        // is imported fully, anything else is imported partially at its path.
        String argPath = args.getPath();
        // A job export is imported at the path built from its job name. Otherwise the header's
        // path is used, and an empty one means a full export.
        String importPath = (info.getJobName() == null) ? info.getPath() : Paths.job(info.getJobName()).toString();
        boolean passkeyMismatch = false;
        final String importPasskey = info.getPasskeyFingerprint();
        final String serverPasskey = m_passwordCrypter.getFingerprint();
        final boolean force = ConvertUtil.unbox(context.getArguments().getForce());
        // A mismatch counts only when the file has a fingerprint that differs from the server's.
        // An export without a fingerprint never mismatches.
        if (! StringUtil.isEmpty(importPasskey) && ! importPasskey.equals(serverPasskey)) {
            passkeyMismatch = true;
        }

        boolean fullImport = StringUtil.isEmpty(importPath);
        if (fullImport) {
            if (! StringUtil.isEmpty(argPath)) {
                throw EcException.code(ErrorCodes.IncompatibleExportType)
                    .location(context.getArgumentSource(ArgumentName.path))
                    .message("Cannot perform path based import using a full export file")
                    .build();
            }

            // The check sits inside the full import branch, so a full import with a mismatched
            // passkey fails here unless force is set.
            if (passkeyMismatch && !force) {
                throw EcException.code(ErrorCodes.InvalidPasskey)
                    .location(context.getArgumentSource(ArgumentName.fileName))
                    .message("The import file passkey '%s' does not match the server passkey file '%s'",
                        importPasskey,
                        serverPasskey)
                    .build();
            }

        } else if (! StringUtil.isEmpty(argPath)) {
            // For a partial import, --path overrides where the object lands; with no --path the
            // exported path is kept.
            importPath = argPath;
        }


        if (! StringUtil.isEmpty(importPath)) {
            assert importPath != null;
            // Only paths from a partial import get here. For example, "projects/x" from --path
            // fails, while "/projects/x" passes.
            if (importPath.isEmpty() || importPath.charAt(0) != '/') {
                throw EcException.code(ErrorCodes.InvalidPropertyPath)
                    .location(context.getArgumentSource(ArgumentName.path))
                    .message("The path argument must start with \"/\": '%s'", importPath)
                    .build();
            }
        }

        // The two chained operations are wired separately; only the full import flag picks between
        // them.
        Operation<?,?> operation = fullImport ? m_fullImportOperation : m_partialImportOperation;
        OperationContext<?,?> call = context.chain(m_contextFactory, operation);
        call.addArgument(ArgumentName.fileName, args.getFileName())
            .addArgument(ArgumentName.path, importPath)
            .setProperty(ArgumentName.version, info.getVersion())
            .setAttachments(context.getAttachments())
            .setIgnoreLicense(true);

        // A full import with a mismatch and no force has already thrown, so this applies only to
        // partial imports. For those, the chained operation receives the marker and handles the
        // mismatch itself.
        if (passkeyMismatch && !force) {
            call.setProperty(ArgumentName.passkeyMismatch, "throwError");
        }
        // Errors from the chained import propagate out of this call, so success is recorded only
        // after it returns.
        call.performAndThrow();

        context.setOutcome(new SuccessWithoutResult());
    }

    /**
     * The reader is always closed and the parse time always logged. The nested finally logs the
     * time even if close throws.
     */
    ExportInfo parseXmlHeader(@NotNull OperationContext<ImportArguments, ? > context)
            throws IOException, InterruptedException
    {
        BufferedReader input = m_importHelper.createInput(context);
        Timer timer = new Timer("Import.parseXmlHeader");
        try {
            return m_importHelper.validateExport(context, input, context.getArguments().getFileName());
        } finally {
            try {
                input.close();
            } finally {
                timer.logElapsed(log);
            }
        }
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext<ImportArguments, Void> context) {
        // The label is the bare file name, e.g. "/tmp/exports/all.xml" gives "all.xml". Without a
        // file name, the superclass label is used.
        String fileName = context.getArguments().getFileName();
        if (fileName == null) {
            return super.getLabel(context);
        }
        return new File(fileName).getName();
    }
}
