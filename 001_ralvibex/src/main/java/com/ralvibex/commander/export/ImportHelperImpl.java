package com.ralvibex.commander.export;

import com.ralvibex.commander.quartz.QuartzService;
import com.ralvibex.context.Context;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.export.ImportHelper;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;
import org.quartz.SchedulerException;

/**
 * The server's import helper.
 */
public class ImportHelperImpl implements ImportHelper {
    @Lazywired
    private QuartzService m_quartzService;

    @Override
    public void refreshSchedules(@NotNull Context<?> context) {
        try {
            m_quartzService.refresh();
        } catch (SchedulerException e) {
            throw EcException.code(ErrorCodes.InternalError).message("The schedules were not refreshed: %s",
                    e.getMessage()).cause(e).build();
        }
    }
}
