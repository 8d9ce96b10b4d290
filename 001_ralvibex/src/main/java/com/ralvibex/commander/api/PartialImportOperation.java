/*
 * Imports a single object from an export reader at the path the arguments give, inside a
 * transaction this class opens and closes itself. Once the base class's post step has run, it
 * refreshes schedules. The pre-import step is empty, so nothing is prepared before the import. The
 * force and preserveNames arguments are unboxed and passed straight to the import helper together
 * with the path.
 */
package com.ralvibex.commander.api;

import com.ralvibex.domain.SystemObject;
import com.ralvibex.export.ImportArguments;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.Privilege;

import java.io.IOException;
import java.io.Reader;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;

/**
 * Partial import: the one object of the export is made at the path, or, with force, merged into
 * the object there, in one transaction while the server goes on running.
 */
@NoLicenseRequired
@Permission(privilege = Privilege.modify, type = SystemObject.class, systemType = "admin")
public class PartialImportOperation extends AbstractImportOperation {
    @Override
    protected void doPreImport(@NotNull OperationContext<ImportArguments, ?> context) {
    }

    @Override
    protected void doImport(@NotNull OperationContext<ImportArguments, ?> context, @NotNull Reader reader)
            throws IOException, SAXException, InterruptedException {
        ImportArguments args = context.getArguments();
        // The transaction begins before importSingle, so every object the import makes is
        // committed or rolled back together; the finally closes the transaction whether commit ran
        // or an exception stopped the import before it.
        m_transactionHelper.begin("partialImport");
        try {
            m_importHelper.importSingle(context, args.getPath(), reader, ConvertUtil.unbox(args.getForce()),
                    ConvertUtil.unbox(args.getPreserveNames()));
            m_transactionHelper.commit();
        } finally {
            m_transactionHelper.close();
        }
    }

    @Override
    public void post(@NotNull OperationContext<ImportArguments, Void> context) throws InterruptedException {
        // The base post step runs first; only after it does the schedule refresh run, outside the
        // import's own transaction, which has been closed by then.
        super.post(context);
        m_importHelper.refreshSchedules(context);
    }
}
