/*
 * Renders the server's internal timer statistics as text or XML and returns them, optionally
 * writing them to a server-side file and resetting the counters. perform picks a visitor by format
 * and walks either the lap times or the global server times with it; the global path also calls
 * the Dao's own statistics dump. It clears the chosen set if asked, then puts the visitor's output
 * into the file and into an InfosetResult. getPrivilegeRequest raises the required privilege when
 * a file is given, and getPriority marks the operation as high priority.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.ExportHelper;
import com.ralvibex.infoset.InfosetResult;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.operation.OperationPermissionAspect;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.timer.StringOutputVisitor;
import com.ralvibex.timer.TextTimerVisitor;
import com.ralvibex.timer.Timer;
import com.ralvibex.timer.TimerDataSetVisitor;
import com.ralvibex.timer.XmlTimerVisitor;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.OperationPriority;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Emits internal timing statistics.", hidden = Hidden.internal)
@Permission(privilege = Privilege.read, type = SystemObject.class, systemType = "test")
@RestMapping(value = "/server/statistics", resource = "server")
public class DumpStatisticsOperation extends ApiOperationSupport<DumpStatisticsArguments, InfosetResult>
        implements PrivilegeRequestProvider<OperationContext<DumpStatisticsArguments, InfosetResult>> {

    private static final Log log = LogFactory.getLog(DumpStatisticsOperation.class);

    @NonNls
    private static final String FORMAT_TEXT = "text";

    @NonNls
    private static final String FORMAT_XML = "xml";

    @Lazywired
    private Dao m_dao;

    @Lazywired
    private ExportHelper m_exportHelper;

    @Lazywired
    private OperationPermissionAspect m_permissionAspect;

    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;

    public DumpStatisticsOperation() {
        super(DumpStatisticsArguments.class);
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
    public void perform(@NotNull OperationContext<DumpStatisticsArguments, InfosetResult> context)
            throws InterruptedException {
        super.perform(context);
        DumpStatisticsArguments args = context.getArguments();

        boolean clearStats = ConvertUtil.unbox(args.getClearStatistics());
        boolean dumpLapTimes = ConvertUtil.unbox(args.getDumpLapTimes());
        String filename = args.getFileName();
        String format = args.getFormat();
        // A null or empty format means text.
        if (StringUtil.isEmpty(format)) {
            format = FORMAT_TEXT;
        }

        TimerDataSetVisitor visitor;
        // The comparison is exact and case-sensitive, so 'XML' or 'json' also produce the text
        // visitor.
        if (FORMAT_XML.equals(format)) {
            visitor = new XmlTimerVisitor();
        } else {
            visitor = new TextTimerVisitor();
        }
        
        // Counters are reset only after the visitor has read them, so the returned output still
        // holds the values from before the reset.
        if (dumpLapTimes) {
            Timer.visitLapTimes(visitor);
            if (clearStats) {
                Timer.resetLapTimes();
            }
        } else {
            m_dao.dumpStatistics();
            Timer.visitServerTimes(visitor);
            if (clearStats) {
                Timer.resetTimes();
            }
        }
        
        if (!StringUtil.isEmpty(filename))
        {
            // FileWriter truncates an existing file. Try-with-resources closes the writer, which
            // flushes the buffer, even when write throws.
            try (Writer writer = new BufferedWriter(new FileWriter(filename)))
            {
                writer.write(((StringOutputVisitor) visitor).getOutput());
            }
            catch (IOException e)
            {
                log.error(e);
                // The failure is reported against the source location of the fileName argument, so
                // the client sees which argument caused it.
                throw EcException.code(ErrorCodes.IOException)
                        .location(context.getArgumentSource(ArgumentName.fileName))
                        .cause(e)
                        .message("Couldn't write statistics file %s", filename)
                        .build();
            }
        }

        // The rendered output is also logged at debug level, no matter where else it goes.
        if (log.isDebugEnabled()) {
            log.debug(((StringOutputVisitor) visitor).getOutput());
        }
        // Without a result factory, the operation succeeds with a null result. Otherwise the same
        // output that went to the file is returned under the property 'statistics'.
        if (context.getResultFactory() == null) {
            context.setOutcome(new SuccessWithResult(null));
        } else {
            InfosetResult result = m_exportHelper.createResult(context);
            result.addProperty("statistics", ((StringOutputVisitor) visitor).getOutput());
            context.setOutcome(new SuccessWithResult(result));
        }
    }

    /**
     * Read on the "test" object, as the class declares; writing the statistics to a file on the
     * server also needs modify on it.
     */
    @Override
    @NotNull
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<DumpStatisticsArguments, InfosetResult> context) {
        PrivilegeRequest request = m_permissionAspect.getDeclaredPrivilegeRequest(context);
        // An empty file name adds nothing, so a plain dump keeps read-only access.
        if (!StringUtil.isEmpty(context.getArguments().getFileName())) {
            request = request.add(PrivilegeRequest.singleton(m_systemObjectFactory.findByType("test"), Privilege.modify));
        }
        return request;
    }

    @NotNull
    public Integer getPriority() {
        return OperationPriority.high.getNumericValue();
    }
}
