package se.tortevio.esllicense;

import se.tortevio.license.LicenseFeature;

/**
 * Stand-in for the server's licence service: no licence is loaded here, so every feature is
 * refused.
 */
public class RefusingLicenseService implements EslLicenseService {

	@Override
	public boolean hasFeature(LicenseFeature f) {
		return false;
	}
}
