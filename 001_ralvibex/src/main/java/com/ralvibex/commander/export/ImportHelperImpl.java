/*
 * Opens an export, whether plain, gzip or zip, from an uploaded attachment or a named file, and
 * reads it as a stream with ExportReader. The reader rebuilds each object directly under the root
 * as a dom4j element and hands it to a handler. validateExport reads only the header and then
 * stops. fullImport merges every object and then restores the system objects and the
 * administrator's privileges. importSingle checks that the export holds one object that fits the
 * given path and merges it there. Each import takes a MergeAction from its provider and calls
 * fixupReferences only after all objects have been read.
 */
package com.ralvibex.commander.export;

import com.ralvibex.acl.AclManager;
import com.ralvibex.acl.Privileges;
import com.ralvibex.commander.quartz.QuartzService;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.PropertyAccessor;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.PrincipalType;
import com.ralvibex.domain.Resource;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.export.CollectOrphansAction;
import com.ralvibex.export.ExportImportArguments;
import com.ralvibex.export.ExportInfo;
import com.ralvibex.export.ImportArguments;
import com.ralvibex.export.ImportChangeHistoryArguments;
import com.ralvibex.export.ImportHelper;
import com.ralvibex.export.MergeAction;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.security.dao.LocalDirectoryServer;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.PropertyException;
import com.ralvibex.xml.AbstractRule;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.RegexRules;
import org.apache.commons.digester3.SimpleRegexMatcher;
import org.apache.commons.fileupload.FileItem;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.quartz.SchedulerException;
import org.springframework.beans.factory.ObjectProvider;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The server's import helper. An export file is read as it streams: each object under its
 * "exportedData" element is gathered into an element of its own and handed, once complete, to a
 * {@link MergeAction}.
 */
public class ImportHelperImpl implements ImportHelper {
    /**
     * Name that the first element must have; its version and passkey attributes form the header.
     */
    private static final String ROOT = "exportedData";
    /**
     * Element directly under the root whose text is the export path; it is recorded and never
     * handed on as an object.
     */
    private static final String EXPORT_PATH = "exportPath";

    @Lazywired
    private QuartzService m_quartzService;
    @Lazywired
    private AclManager m_aclManager;
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private PropertyAccessor m_propertyAccessor;
    /**
     * Obtained through getObject at each import and initialized before use.
     */
    @Lazywired
    private ObjectProvider<MergeAction> m_mergeAction;
    @Lazywired
    private ObjectProvider<CollectOrphansAction> m_collectOrphansAction;
    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;
    @Lazywired
    private LocalDirectoryServer m_localDirectoryServer;

    @Override
    public void refreshSchedules(@NotNull Context<?> context) {
        try {
            m_quartzService.refresh();
        } catch (SchedulerException e) {
            // A scheduler failure becomes an internal error that keeps its message and cause.
            throw EcException.code(ErrorCodes.InternalError).message("The schedules were not refreshed: %s",
                    e.getMessage()).cause(e).build();
        }
    }

    @NotNull
    @Override
    public BufferedReader createInput(@NotNull OperationContext<? extends ExportImportArguments, ?> context)
            throws IOException {
        InputStream input = null;
        // The first attachment that is not a form field, i.e. an uploaded file, is read. Without
        // one, the fileName argument is opened.
        for (FileItem attachment : context.getAttachments()) {
            if (!attachment.isFormField()) {
                input = attachment.getInputStream();
                break;
            }
        }
        if (input == null) {
            String fileName = context.getArguments().getFileName();
            File file = new File(fileName);
            // A compressed export of "x.xml" is written as "x.xml.gz".
            if (!file.exists() && new File(fileName + ".gz").exists()) {
                file = new File(fileName + ".gz");
            }
            // FileInputStream throws FileNotFoundException when neither name exists.
            input = new FileInputStream(file);
        }
        input = new BufferedInputStream(input);
        // The first two bytes are peeked and the stream is reset, so the chosen reader still
        // starts at byte zero. Wrapping in BufferedInputStream makes mark and reset available.
        input.mark(4);
        int first = input.read();
        int second = input.read();
        input.reset();
        // Every gzip stream opens with 0x1f 0x8b, and a zip file opens with "PK". An empty stream
        // yields -1 twice and is read as plain text.
        if (first == 0x1f && second == 0x8b) {
            input = new GZIPInputStream(input);
        } else if (first == 'P' && second == 'K') {
            // Only the first entry of a zip is read, and an archive without entries is refused.
            ZipInputStream zip = new ZipInputStream(input);
            if (zip.getNextEntry() == null) {
                throw new IOException("The zip file holds nothing");
            }
            input = zip;
        }
        // The content is decoded as UTF-8 however it was packed.
        return new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
    }

    @NotNull
    @Override
    public ExportInfo validateExport(@NotNull Context<?> context, @NotNull Reader input, @NotNull String fileName)
            throws IOException {
        // A reader without a handler stops after the header by throwing, so the SAXException it
        // ends with is expected and ignored once m_stopped is set. Any other SAXException is
        // reported against the file name.
        ExportReader reader = new ExportReader(null);
        try {
            reader.parse(input);
        } catch (SAXException e) {
            if (!reader.m_stopped) {
                throw handleSAXException(e, fileName);
            }
        }
        // A missing version, even under an exportedData root, means the input is not taken as an
        // export.
        if (reader.m_version == null) {
            throw EcException.code(ErrorCodes.InvalidXml)
                    .location(ArgumentName.fileName.name())
                    .message("'%s' is not an export file", fileName)
                    .build();
        }
        // Path and job name stay null when the export has no exportPath, or no job/jobName, before
        // its first other object.
        return new ExportInfo(reader.m_version, reader.m_passkey, reader.m_path, reader.m_jobName);
    }

    @NotNull
    @Override
    public EcException handleSAXException(@NotNull SAXException e, @NotNull String fileName) {
        // Digester wraps whatever a rule throws in the SAXException, as either its exception or
        // its cause. An EcException found there is returned unchanged, so its own code and message
        // reach the caller; anything else becomes InvalidXml naming the file.
        Throwable cause = e.getException() != null ? e.getException() : e.getCause();
        if (cause instanceof EcException) {
            return (EcException) cause;
        }
        return EcException.code(ErrorCodes.InvalidXml)
                .location(ArgumentName.fileName.name())
                .cause(e)
                .message("Couldn't parse import file '%s': %s", fileName, e.getMessage())
                .build();
    }

    @Override
    public void fullImport(@NotNull OperationContext<? extends ImportArguments, ?> context, @NotNull Reader input)
            throws IOException, SAXException, InterruptedException {
        ImportArguments args = context.getArguments();
        // Names are not preserved, and audit fields are kept as they were exported.
        MergeAction merge = createMergeAction(false, ConvertUtil.unbox(args.getDisableSchedules()),
                ConvertUtil.unbox(args.getDisableProjectTracking()));
        ((MergeActionImpl) merge).setKeepAuditFields(true);
        Collection<Resource> resources = new ArrayList<>();
        // Each object is merged at top level as soon as it is read, with no container, existing
        // object or name. The resources among the results are gathered for the resources property.
        new ExportReader(object -> {
            Entity imported = merge.merge(object, null, null, null);
            if (imported instanceof Resource) {
                resources.add((Resource) imported);
            }
        }).parse(input);
        // Runs once, after the whole stream has been merged.
        merge.fixupReferences();
        context.setProperty(ArgumentName.resources, resources);
        // What the server needs to run and the export may lack, as at its first start.
        m_systemObjectFactory.createSystemObjects();
        // The administrator is created before the privileges below are granted to it.
        m_localDirectoryServer.createAdministrator();
        // The export holds no access lists: the administrator has every privilege on the server again.
        m_aclManager.addPrivileges(m_systemObjectFactory.findByType(SystemObjectFactory.SERVER), PrincipalType.user,
                LocalDirectoryServer.ADMIN, Privileges.ALL, Privileges.NONE);
    }

    @Override
    public void importSingle(@NotNull OperationContext<? extends ImportChangeHistoryArguments, ?> context,
                             @NotNull String path, @NotNull Reader input, boolean force, boolean preserveNames)
            throws IOException, SAXException, InterruptedException {
        // Schedules can be disabled only when the arguments are full ImportArguments;
        // change-history arguments leave them enabled.
        boolean disableSchedules = context.getArguments() instanceof ImportArguments
                && ConvertUtil.unbox(((ImportArguments) context.getArguments()).getDisableSchedules());
        // The orphan collector is kept here, not only handed to the merge, so deleteOrphans can
        // run once the merge is done.
        CollectOrphansAction orphans = m_collectOrphansAction.getObject();
        MergeAction merge = m_mergeAction.getObject();
        merge.initialize(orphans, preserveNames, disableSchedules,
                ConvertUtil.unbox(context.getArguments().getDisableProjectTracking()));
        List<Element> objects = new ArrayList<>();
        // All objects are collected before any is merged, so a count other than one fails before
        // any object is merged.
        new ExportReader(objects::add).parse(input);
        if (objects.size() != 1) {
            throw EcException.code(ErrorCodes.IncompatibleExportType)
                    .location(context.getArgumentSource(ArgumentName.fileName))
                    .message("A partial import needs the export of one object, not %d", objects.size())
                    .build();
        }
        Element object = objects.get(0);
        // When the passkeyMismatch property is "throwError", an object holding a password element
        // at any depth is refused.
        if ("throwError".equals(context.getProperty(ArgumentName.passkeyMismatch))
                && !object.selectNodes(".//password").isEmpty()) {
            throw EcException.code(ErrorCodes.InvalidPasskey)
                    .location(context.getArgumentSource(ArgumentName.fileName))
                    .message("The passwords of the import file were encrypted with another passkey")
                    .build();
        }
        // Empty tokens from leading, trailing or doubled slashes are dropped, and the rest must
        // alternate collection and name. E.g. "/projects/p1/procedures/build" gives four tokens:
        // collection "procedures", name "build", and the container at "/projects/p1".
        List<String> tokens = new ArrayList<>(Arrays.asList(path.split("/")));
        tokens.removeIf(String::isEmpty);
        // A lone name, or an odd count such as "/projects/p1/procedures", is not a place for one
        // object.
        if (tokens.size() < 2 || tokens.size() % 2 != 0) {
            throw invalidPath(context, path, object);
        }
        String name = tokens.get(tokens.size() - 1);
        String collection = tokens.get(tokens.size() - 2);
        Entity container = null;
        if (tokens.size() > 2) {
            Object found = lookup(context, "/" + String.join("/", tokens.subList(0, tokens.size() - 2)));
            if (!(found instanceof Entity)) {
                throw EcException.code(ErrorCodes.InvalidPropertyPath)
                        .location(context.getArgumentSource(ArgumentName.path))
                        .message("No object at the path of the import's container '%s'", path)
                        .build();
            }
            container = (Entity) found;
            // A path names a collection by its type ("procedureSteps"), the export by its property ("steps").
            Class<? extends Entity> implementation = MergeActionImpl.implementationOf(object.getName());
            // E.g. take a "step" element whose entity type is named "procedureStep". When the
            // container has no live "procedureSteps" collection, "procedureSteps" in the path is
            // read as "steps".
            if (MergeActionImpl.liveCollection(container, collection) == null && implementation != null
                    && collection.equals(EntityTypeRegistry.typeOf(implementation).getName() + "s")) {
                collection = object.getName() + "s";
            }
            // The collection must then equal the element name plus "s" and must exist live on the
            // container.
            if (!collection.equals(object.getName() + "s") || MergeActionImpl.liveCollection(container, collection) == null) {
                throw invalidPath(context, path, object);
            }
        } else if (!collection.equals(object.getName() + "s")) {
            // At top level the collection must be the element name plus "s", e.g. "projects" for a
            // "project" element.
            throw invalidPath(context, path, object);
        }
        // An object already at the path becomes the merge target; a failing lookup counts as no
        // object.
        Object existing = lookup(context, path);
        if (preserveNames) {
            Entity exported = merge.findExported(object);
            // With preserveNames, the object matching the exported one replaces the path's target
            // and keeps its exported name. This happens only at top level, or when that object
            // sits in the path's container.
            if (exported != null && (container == null || container.equals(MergeActionImpl.containerOf(exported)))) {
                existing = exported;
                name = MergeActionImpl.exportedName(object);
            }
        }
        // An existing target must be an entity of exactly the element's implementation class; a
        // subclass or any other type fails as an invalid path.
        if (existing != null && !(existing instanceof Entity
                && MergeActionImpl.implementationOf(object.getName()) == existing.getClass())) {
            throw invalidPath(context, path, object);
        }
        // Without force, an existing target fails with its entity type's duplicate code.
        if (existing != null && !force) {
            Entity entity = (Entity) existing;
            throw EcException.code(entity.getEntityType().getDuplicateCode())
                    .location(context.getArgumentSource(ArgumentName.path))
                    .message("An object already exists at '%s'", path)
                    .build();
        }
        Entity imported = merge.merge(object, container, (Entity) existing, name);
        // A null result from merge is reported as an invalid path.
        if (imported == null) {
            throw invalidPath(context, path, object);
        }
        if (imported instanceof Resource) {
            // The resources property is set only when a resource was imported.
            context.setProperty(ArgumentName.resources, List.of(imported));
        }
        // References are fixed before orphans are deleted, and the Dao is flushed last.
        merge.fixupReferences();
        orphans.deleteOrphans();
        m_dao.flush();
    }

    @NotNull
    private MergeAction createMergeAction(boolean preserveNames, boolean disableSchedules, boolean disableProjectTracking) {
        // Gives fullImport its merge. importSingle builds its own because it needs the orphan
        // collector afterwards.
        MergeAction merge = m_mergeAction.getObject();
        merge.initialize(m_collectOrphansAction.getObject(), preserveNames, disableSchedules, disableProjectTracking);
        return merge;
    }

    /**
     * The object at the path, or null when there is none.
     */
    @Nullable
    private Object lookup(@NotNull Context<?> context, @NotNull String path) {
        try {
            // A PropertyException from the lookup means there is no object at the path, so null is
            // returned instead of an error.
            return m_propertyAccessor.createLookup().setPrivileges(Privileges.NONE).setPath(path).getObject(context);
        } catch (PropertyException e) {
            return null;
        }
    }

    @NotNull
    private static EcException invalidPath(@NotNull Context<?> context, @NotNull String path, @NotNull Element object) {
        return EcException.code(ErrorCodes.InvalidPropertyPath)
                .location(context.getArgumentSource(ArgumentName.path))
                .message("A %s cannot be imported at '%s'", object.getName(), path)
                .build();
    }

    /**
     * What is done with each object of an export once it is read.
     */
    private interface ObjectHandler {
        /**
         * Runs for each top-level object once its element is complete; InterruptedException passes
         * out through the parse.
         */
        void handle(@NotNull Element object) throws InterruptedException;
    }

    /**
     * Reads an export: its header and, given a handler, each of its objects; without one it stops
     * after the first object's name (and, for a job, its name).
     */
    private static final class ExportReader extends AbstractRule {
        @Nullable private final ObjectHandler m_handler;
        /**
         * Elements being built, with the innermost on top and the root at the bottom. Size 1
         * therefore means an element directly under the root is about to open.
         */
        @NotNull private final Deque<Element> m_open = new ArrayDeque<>();
        @Nullable private String m_version;
        @Nullable private String m_passkey;
        @Nullable private String m_path;
        @Nullable private String m_jobName;
        /**
         * Set just before the parse is aborted, so the resulting exception can be told apart from
         * a real failure.
         */
        private boolean m_stopped;

        ExportReader(@Nullable ObjectHandler handler) {
            m_handler = handler;
        }

        void parse(@NotNull Reader input) throws IOException, SAXException {
            Digester digester = new Digester();
            digester.setRules(new RegexRules(new SimpleRegexMatcher()));
            // With RegexRules and the pattern "*", this one rule receives begin, body and end for
            // every element.
            digester.addRule("*", this);
            try {
                digester.parse(input);
            } catch (SAXException e) {
                // A runtime exception from a rule, such as one from the handler, is rethrown
                // unwrapped unless it is the stop. The stop and all other failures leave as the
                // SAXException.
                if (e.getException() instanceof RuntimeException && !m_stopped) {
                    throw (RuntimeException) e.getException();
                }
                throw e;
            }
        }

        @Override
        public void begin(String namespace, String name, Attributes attributes) throws Exception {
            // The first element, met while nothing is open and no header has been read, must be
            // the root.
            if (m_open.isEmpty() && m_version == null) {
                if (!ROOT.equals(name)) {
                    throw EcException.code(ErrorCodes.InvalidXml)
                            .message("An export file begins with <%s>, not <%s>", ROOT, name).build();
                }
                m_version = attributes.getValue("version");
                m_passkey = attributes.getValue("passkey");
                // The root gets an element of its own, and objects hang under it until they are
                // detached.
                m_open.push(DocumentHelper.createElement(name));
                return;
            }
            // Without a handler, the first element directly under the root other than exportPath
            // or job ends the read, because the header is complete.
            if (m_handler == null && m_open.size() == 1 && !EXPORT_PATH.equals(name) && !"job".equals(name)) {
                stop();
            }
            // Every other element is added as a child of the innermost open one, which rebuilds
            // the object's subtree.
            m_open.push(m_open.peek().addElement(name));
        }

        @Override
        public void body(String namespace, String name, String text) throws Exception {
            if (!m_open.isEmpty()) {
                // Digester passes the element's body text, which is set on the innermost open
                // element.
                m_open.peek().setText(text);
            }
        }

        @Override
        public void end(String namespace, String name) throws Exception {
            Element done = m_open.pop();
            // Size 1 after popping means a direct child of the root has just closed. It is
            // detached so the root does not collect every object read.
            if (m_open.size() == 1) {
                done.detach();
                if (EXPORT_PATH.equals(name)) {
                    m_path = done.getText();
                } else if (m_handler != null) {
                    m_handler.handle(done);
                }
            } else if (m_handler == null && m_open.size() == 2 && "jobName".equals(name)) {
                m_jobName = done.getText();
                stop();
            }
        }

        /**
         * The IllegalStateException is what aborts the Digester parse, and m_stopped marks that
         * abort as intended.
         */
        private void stop() {
            m_stopped = true;
            throw new IllegalStateException("The header has been read");
        }
    }
}
