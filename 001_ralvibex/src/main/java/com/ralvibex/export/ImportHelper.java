package com.ralvibex.export;

import com.ralvibex.context.Context;
import com.ralvibex.errors.EcException;
import com.ralvibex.operation.OperationContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;

/**
 * Helps the import of exported objects and what follows it.
 */
public interface ImportHelper {
    /**
     * Sets the triggers of the schedules again from those stored, as an import that added or
     * replaced schedules needs.
     */
    void refreshSchedules(@NotNull Context<?> context);

    /**
     * Opens the file the arguments name (or the one attached to the request) for reading, whether
     * it is plain, gzip or zip compressed.
     *
     * @throws IOException when it cannot be read
     */
    @NotNull
    BufferedReader createInput(@NotNull OperationContext<? extends ExportImportArguments, ?> context)
            throws IOException;

    /**
     * Reads the header of an export: its version, passkey fingerprint and the path of the one
     * object it holds.
     *
     * @throws EcException InvalidXml when the input is not an export
     */
    @NotNull
    ExportInfo validateExport(@NotNull Context<?> context, @NotNull Reader input, @NotNull String fileName)
            throws IOException;

    /**
     * The error to report for a parse failure of the file.
     */
    @NotNull
    EcException handleSAXException(@NotNull SAXException e, @NotNull String fileName);

    /**
     * Imports every object of a full export, into a server that holds nothing.
     */
    void fullImport(@NotNull OperationContext<? extends ImportArguments, ?> context, @NotNull Reader input)
            throws IOException, SAXException, InterruptedException;

    /**
     * Imports the one object of a partial export at the path: it is made there, or, with force,
     * merged into the object already there, whose objects the export does not hold are deleted.
     *
     * @param force         whether an object at the path is replaced, instead of refused
     * @param preserveNames whether the object keeps its exported name and, where the object of its
     *                      id is still in the path's container, is merged into that one
     * @throws EcException the duplicate code of the object's type when an object is at the path
     *                     and force is not set; InvalidPropertyPath when the path cannot hold it
     */
    void importSingle(@NotNull OperationContext<? extends ImportChangeHistoryArguments, ?> context,
                      @NotNull String path, @NotNull Reader input, boolean force, boolean preserveNames)
            throws IOException, SAXException, InterruptedException;
}
