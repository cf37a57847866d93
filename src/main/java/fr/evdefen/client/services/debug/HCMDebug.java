/*
 * Adapts the debug part of the native HCMClient interface to Java types: most calls pass values
 * straight through, and the two probe-monitoring calls turn a native byte status into a boolean.
 */
package fr.evdefen.client.services.debug;

public class HCMDebug implements IHCMDebug {

    private final IHCMDebugNative hcmDebugNative;

    public HCMDebug(final IHCMDebugNative hcmDebugNative) {
        this.hcmDebugNative = hcmDebugNative;
    }

    @Override
    public void generateNativeCrash() {
        hcmDebugNative.HCMC_GenerateNativeCrash();
    }

    @Override
    public double getCPULoad() {
        return hcmDebugNative.HCMC_GetCPULoad();
    }

    @Override
    public long getAvailablePagingFileSize() {
        return hcmDebugNative.HCMC_GetAvailablePagingFileSize();
    }

    @Override
    public long getAvailablePhysicalMemorySize() {
        return hcmDebugNative.HCMC_GetAvailablePhysicalMemorySize();
    }

    @Override
    public boolean startProbeMonitoring(final String monitoringDataFile, final int nPeriod) {
        // Any nonzero byte maps to true, including negative ones such as -1; only 0 means failure.
        return hcmDebugNative.HCMC_StartProbeMonitoring(monitoringDataFile, nPeriod) != 0;
    }

    @Override
    public boolean stopProbeMonitoring() {
        return hcmDebugNative.HCMC_StopProbeMonitoring() != 0;
    }
}
