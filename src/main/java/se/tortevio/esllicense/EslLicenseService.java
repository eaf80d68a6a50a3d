package se.tortevio.esllicense;

import se.tortevio.license.LicenseFeature;

/**
 * Service that keeps track on which ESL feature licenses are loaded.
 */
public interface EslLicenseService {
  /**
   * Tells if this server has a loaded license that supports the asked ESL feature.
   * @param f - the ESL fature that the caller want to check for
   * @return <code>true</code> if the feature is supported by the loaded license, otherwise <code>false</code>
   */
  public boolean hasFeature(LicenseFeature f);
}
