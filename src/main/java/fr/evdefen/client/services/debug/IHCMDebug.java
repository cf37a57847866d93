package fr.evdefen.client.services.debug;

/**
 * The {@code IHCMDebug} exposes all HCM Client Debug API functionalities
 *
 */
public interface IHCMDebug {

    /**
     * This function is used to generate a native crash
     */
    void generateNativeCrash();

    /**
     * This function will return the system CPU load
     */
    double getCPULoad();

    /**
     * The function will return the available physical memory size
     */
    long getAvailablePhysicalMemorySize();

    /**
     * The function will return the available paging file size
     */

    long getAvailablePagingFileSize();

    /**
     * Start probe monitoring
     *
    @param monitoringDataFile   Absolute path to the file where all monitoring data will be written
    @param nPeriod              Monitoring period
     *
    @return  true if function succeeds, false otherwise
     */
    boolean startProbeMonitoring(String monitoringDataFile, int nPeriod);

    /**
     *@return true if the function succeeds false otherwise
     */
    boolean stopProbeMonitoring();

}
