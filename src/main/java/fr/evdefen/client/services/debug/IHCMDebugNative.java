package fr.evdefen.client.services.debug;

/**
 * The {@code IHCMDebugNative} exposes {@code HCMC_GenerateNativeCrash}, {@code HCMC_GetCPULoad}, {@code HCMC_GetAvailablePhysicalMemorySize},
 * {@code HCMC_GetAvailablePagingFileSize}, {@code HCMC_StartProbeMonitoring} and {@code HCMC_StopProbeMonitoring} native interfaces.
 *
 */
public interface IHCMDebugNative {

  /**
   * This function is used to generate a native crash
   */

    void HCMC_GenerateNativeCrash();

  /**
   * This function will return the system CPU load
   */
  double HCMC_GetCPULoad();


  /**
   * The function will return the available physical memory size
   */
  long HCMC_GetAvailablePhysicalMemorySize();

  /**
   * The function will return the available paging file size
   */
  long HCMC_GetAvailablePagingFileSize();

  /**
   * Start probe monitoring
   *
   * @param monitoringDataFile   Absolute path to the file where all monitoring data will be written
   * @param nPeriod              Monitoring period
   *
   * @return  non-zero if function succeeds, zero otherwise
   */
  byte HCMC_StartProbeMonitoring(String monitoringDataFile, int nPeriod);

  /**
   *@return non-zero if the function succeeds, zero otherwise
   */
  byte HCMC_StopProbeMonitoring();

}
