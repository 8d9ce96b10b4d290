/*
 * Writes a HotSpot heap dump of the running server JVM to a file the caller names. It is exposed
 * as an internal admin operation at /server/heap that needs modify on the admin system object and
 * no license. perform removes any existing file at that path, gets a HotSpotDiagnosticMXBean proxy
 * from the platform MBean server and asks it to dump. I/O failures are converted through
 * ExceptionUtil.wrap, and the success outcome is set only after the dump returns.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ExceptionUtil;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;
import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Capture a Java heap dump", hidden = Hidden.internal)
@NoLicenseRequired
@Permission(privilege = Privilege.modify, type = SystemObject.class, systemType = "admin")
@RestMapping(value = "/server/heap", resource = "server")
public class DumpHeapOperation extends ApiOperationSupport<DumpHeapArguments, Void> {

    private static final Log log = LogFactory.getLog(DumpHeapOperation.class);

    public DumpHeapOperation() {
        super(DumpHeapArguments.class);
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
    public void perform(@NotNull OperationContext<DumpHeapArguments, Void> context) throws InterruptedException {
        // Runs the base-class handling of the context before any file is touched.
        super.perform(context);
        try {
            String fileName = context.getArguments().getFileName();
            File file = new File(fileName);
            // dumpHeap fails with IOException when the output file already exists, so a stale file
            // is removed first. If deletion fails, only a warning is logged, and the dump call
            // then raises the error that gets wrapped below.
            if (file.exists()) {
                log.info("%s exists, deleting it", fileName);
                if (!file.delete()) {
                    log.warn("Unable to delete %s", fileName);
                }
            }
            HotSpotDiagnosticMXBean hotspotBean = ManagementFactory.newPlatformMXBeanProxy(
                    ManagementFactory.getPlatformMBeanServer(), "com.sun.management:type=HotSpotDiagnostic",
                    HotSpotDiagnosticMXBean.class);
            log.info("Dumping heap to %s", fileName);
            hotspotBean.dumpHeap(fileName, true);
        }
        catch (IOException e) {
            throw ExceptionUtil.wrap(e);
        }
        context.setOutcome(new SuccessWithoutResult());
    }
}
