/*
 * Holds the UUID of a started job as an immutable result, exposed through the Infoset-annotated
 * getter; the public no-argument constructor leaves it null.
 */
package com.ralvibex.commander.api;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import java.util.UUID;

@InfosetType(unwrap = true)
public class RunProcessResult
{
    private final UUID m_id;

    public RunProcessResult()
    {
        m_id = null;
    }

    RunProcessResult(UUID id)
    {
        m_id = id;
    }
    
    @Infoset
    UUID getJobId()
    {
        return m_id;
    }
}
