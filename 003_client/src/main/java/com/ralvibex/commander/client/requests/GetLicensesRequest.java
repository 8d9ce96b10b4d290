package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.LicenseListCallback;

/**
 * GetLicenses request.
 */
public interface GetLicensesRequest extends CommanderRequest<LicenseListCallback>{ }
