/*
 * Presents a server error reply as a CommanderError. Each getter reads the code, message, details,
 * request id or location intrinsic from the wrapped CommanderObject on every call, so nothing is
 * cached. toString joins these values into one diagnostic line.
 */
package com.ralvibex.commander.client.responses.impl;

import com.ralvibex.commander.client.responses.CommanderError;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;

public class CommanderErrorImpl implements CommanderError {
	public CommanderErrorImpl(final CommanderObject co) {
		m_commanderObject = co;
	}

	@Override
    public String toString() {
        // Code and message are always appended, and a null value prints as "null". Details and
        // where are appended only when StringUtil.isEmpty rejects them, and requestId is never
        // printed. For example, code "X" with message "m" and no details or where prints "code: X
        // message: m".
        final StringBuilder sb = new StringBuilder();
        sb.append("code: ").append(getCode());
        sb.append("  message: ").append(getMessage());

        if (!StringUtil.isEmpty(getDetails()))
            sb.append("  details: ").append(getDetails());

        if (!StringUtil.isEmpty(getWhere()))
            sb.append("  where: ").append(getWhere());
        return sb.toString();
    }

	@Override
	public String getCode() { return m_commanderObject.getIntrinsic("code"); }

	@Override
	public String getDetails() { return m_commanderObject.getIntrinsic("details"); }

	@Override
	public String getMessage() { return m_commanderObject.getIntrinsic("message"); }

	@Override
	public String getRequestId() { return m_commanderObject.getIntrinsic("requestId"); }

	@Override
	public String getWhere() { return m_commanderObject.getIntrinsic("where"); }

	private final CommanderObject m_commanderObject;
}
