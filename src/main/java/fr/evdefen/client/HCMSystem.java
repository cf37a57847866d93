/*
 * Loads the Windows Kernel32 library and the HCMClient native library through JNA, initializes
 * HCMClient, and then builds one service object per feature area, so that every IHCMSystem method
 * is a one-line forward to the matching service. The power management and front panel services
 * receive this object as their ICallbackManager, so the native callbacks they create pass through
 * register() and get the shared daemon-thread initializer. The constructor must succeed before any
 * call, and after terminate() the native handle held here is null, so startEvents() and
 * terminate() can no longer be called.
 */
package fr.evdefen.client;

import com.sun.jna.Callback;
import com.sun.jna.CallbackThreadInitializer;
import com.sun.jna.Native;

import fr.evdefen.client.services.ICallbackManager;
import fr.evdefen.client.services.IHCMClientNative;
import fr.evdefen.client.services.IKernel32;
import fr.evdefen.client.services.debug.HCMDebug;
import fr.evdefen.client.services.debug.IHCMDebug;
import fr.evdefen.client.services.fileSystem.HCMFileSystem;
import fr.evdefen.client.services.fileSystem.IHCMFileSystem;
import fr.evdefen.client.services.frontPanel.HCMFrontPanel;
import fr.evdefen.client.services.frontPanel.IHCMFrontPanel;
import fr.evdefen.client.services.imageManagement.HCMImageManagement;
import fr.evdefen.client.services.imageManagement.IHCMImageManagement;
import fr.evdefen.client.services.network.HCMNetwork;
import fr.evdefen.client.services.network.IHCMNetwork;
import fr.evdefen.client.services.powerManagement.EnumPowerSaveMode;
import fr.evdefen.client.services.powerManagement.HCMPowerManagement;
import fr.evdefen.client.services.powerManagement.IHCMPowerManagement;
import fr.evdefen.client.services.screenManagement.HCMScreenManagement;
import fr.evdefen.client.services.screenManagement.IHCMScreenManagement;
import fr.evdefen.client.services.usb.HCMUSB;
import fr.evdefen.client.services.usb.IHCMUSB;
import fr.evdefen.client.services.usb.USBEvent;

import java.io.File;
import java.io.IOException;

public class HCMSystem implements IHCMSystem, ICallbackManager {

    // The instance to pass to setCallbackThreadInitializer() in order to create a daemon thread before executing the callback():
    private static CallbackThreadInitializer cbkThInitializer;

    /**
     * After construction only startEvents() and terminate() read this field; the services were
     * handed the same object at construction, so clearing this field does not take it away from
     * them.
     */
    private IHCMClientNative hcmClient = null;
    /**
     * Used only to build the file-system service; nothing else in this class reads it.
     */
    private IKernel32 kernel32 = null;

    /**
     * Each service field is final and set once in the constructor, and a failed initialization
     * throws before any of them is set, so no half-built object is returned.
     */
    private final IHCMUSB hcmUsb;
    private final IHCMPowerManagement hcmPowerManagement;
    private final IHCMImageManagement hcmImageManagement;
    private final IHCMFrontPanel hcmFrontPanel;
    private final IHCMNetwork hcmNetwork;
    private final IHCMDebug hcmDebug;
    private final IHCMScreenManagement hcmScreenManagement;
    private final IHCMFileSystem hcmFileSystem;

    /**
     * The initializer is static, so each new instance replaces it for every callback registered
     * afterwards. Its arguments make callback threads daemon threads, keep them attached to the
     * JVM after a callback returns (detach is false), and give them the name shown. Native.load
     * throws if a library cannot be found, before HCMClient is initialized.
     */
    public HCMSystem() {
        // set all callbacks to create daemon threads
        cbkThInitializer = new CallbackThreadInitializer(true, false, "FrontPanelEvent CbThread Initializer");

        // load Kernel32.dll
        kernel32 = Native.load("Kernel32.dll", IKernel32.class, IKernel32.OPTIONS);

        // load HCMClient.dll
        hcmClient = Native.load("HCMClient.dll", IHCMClientNative.class, IHCMClientNative.OPTIONS);

        // Initialize HCMClient
        System.err.println("Try to load HCMClient...");
        // A zero status from HCMC_Initialize means failure; throwing here stops construction
        // before any service is created.
        if (hcmClient.HCMC_Initialize() == 0) {
            throw new RuntimeException("Fail to initialize HCMClient module !");
        }
        System.err.println("HCMClient successfully loaded");

        // create IHCM<Service> instances:
        hcmUsb = new HCMUSB(hcmClient);
        // Passing this as the ICallbackManager lets the power service route its native callbacks
        // through register() and unregister() below.
        hcmPowerManagement = new HCMPowerManagement(hcmClient, this);
        hcmImageManagement = new HCMImageManagement(hcmClient);
        // The front panel service also gets this as its callback manager, for the same
        // daemon-thread setup.
        hcmFrontPanel = new HCMFrontPanel(hcmClient, this);
        // The network service is the only one built without the HCMClient handle.
        hcmNetwork = new HCMNetwork();
        // HCMDebug takes an IHCMDebugNative, so this line only compiles because IHCMClientNative
        // is assignable to that interface; the debug calls reach the same loaded library.
        hcmDebug = new HCMDebug(hcmClient);
        hcmScreenManagement = new HCMScreenManagement(hcmClient);
        // The file-system service gets both libraries, the only service that uses Kernel32.
        hcmFileSystem = new HCMFileSystem(hcmClient, kernel32);
    }

    /*
     * Starts the HCMClient event processing (HCMC_StartEvent()).
     */
    @Override
    public boolean startEvents() {
        // Any nonzero native status maps to true: a return of 1 gives true and 0 gives false.
        // Calling this after terminate() throws NullPointerException because hcmClient is null.
        return hcmClient.HCMC_StartEvent() != 0;
    }

    /**
     * Terminates everything that has been started by the HCMC_Initialize() method
     */
    @Override
    public void terminate() {
        // The native shutdown runs before the field is cleared; a second terminate() call throws
        // NullPointerException on this line.
        hcmClient.HCMC_Terminate();
        hcmClient = null;
    }

    /**
     * The callback is executed in a daemon thread: this way the jvm doesn't have to wait for it to exit.
     *
     * @param callback       the callback to register
     */
    @Override
    public void register(Callback callback) {
        // JNA applies the initializer to native threads that invoke this callback, so they run as
        // daemon threads and do not keep the JVM alive at exit.
        Native.setCallbackThreadInitializer(callback, cbkThInitializer);
    }

    /**
     * Unregister the registered callback
     *
     * @param callback       the callback to unregister
     */
    @Override
    public void unregister(Callback callback) {
        // Passing null removes the initializer for this callback, so later native calls into it
        // use JNA's default thread handling.
        Native.setCallbackThreadInitializer(callback, null);
    }

    @Override
    public void registerOnUSBEvent(final USBEvent event, final Runnable onEventRunnable) {
        hcmUsb.registerOnUSBEvent(event, onEventRunnable);
    }

    @Override
    public void unregisterOnUSBEvent(final USBEvent event) {
        hcmUsb.unregisterOnUSBEvent(event);
    }

    @Override
    public boolean registerPowerTypeChangedEvent(final OnPowerTypeChangedEvent onPowerTypeChangedEvent) {
        return hcmPowerManagement.registerPowerTypeChangedEvent(onPowerTypeChangedEvent);
    }

    @Override
    public boolean registerBatteryLevelChanged(OnPowerLevelChangedEvent onPowerLevelChangedEvent) {
        return hcmPowerManagement.registerBatteryLevelChanged(onPowerLevelChangedEvent);
    }

    @Override
    public boolean setPowerSaveMode(final EnumPowerSaveMode enumPowerSaveMode) {
        return hcmPowerManagement.setPowerSaveMode(enumPowerSaveMode);
    }

    @Override
    public EnumPowerSaveMode getPowerSaveMode() {
        return hcmPowerManagement.getPowerSaveMode();
    }

    @Override
    public boolean resizeImage(final String src, final String dst, final int width, final int height, final boolean keepRatio) {
        return hcmImageManagement.resizeImage(src, dst, width, height, keepRatio);
    }

    @Override
    public boolean initializeToggleApp(final String customAppFullPath, final String customProcessName) {
        return hcmFrontPanel.initializeToggleApp(customAppFullPath, customProcessName);
    }

    @Override
    public boolean toggleApp() {
        return hcmFrontPanel.toggleApp();
    }

    @Override
    public void terminateToggleApp() {
        hcmFrontPanel.terminateToggleApp();
    }

    @Override
    public String getSystemName() {
        return hcmNetwork.getSystemName();
    }

    @Override
    public String getSystemEthernetAddress() {
        return hcmNetwork.getSystemEthernetAddress();
    }

    @Override
    public String getSystemWifiAddress() {
        return hcmNetwork.getSystemWifiAddress();
    }

    @Override
    public boolean isRemovableDrive(final String driveLetter) {
        return hcmFileSystem.isRemovableDrive(driveLetter);
    }

    /**
     * IOException and InterruptedException from the file-system service pass through unchanged.
     */
    @Override
    public void deleteFile(final File file) throws IOException, InterruptedException {
        hcmFileSystem.deleteFile(file);
    }

    @Override
    public void moveFile(final File sourceFile, final File targetFile) throws IOException, InterruptedException {
        hcmFileSystem.moveFile(sourceFile, targetFile);
    }

    @Override
    public void generateNativeCrash() {
        hcmDebug.generateNativeCrash();
    }

    @Override
    public double getCPULoad() {
        return hcmDebug.getCPULoad();
    }

    @Override
    public long getAvailablePhysicalMemorySize() {
        return hcmDebug.getAvailablePhysicalMemorySize();
    }

    @Override
    public long getAvailablePagingFileSize() {
        return hcmDebug.getAvailablePagingFileSize();
    }

    @Override
    public boolean startProbeMonitoring(final String monitoringDataFile, final int nPeriod) {
        return hcmDebug.startProbeMonitoring(monitoringDataFile, nPeriod);
    }

    @Override
    public boolean stopProbeMonitoring() {
        return hcmDebug.stopProbeMonitoring();
    }


    @Override
    public void unregisterPowerTypeChanged() {
        hcmPowerManagement.unregisterPowerTypeChanged();
    }

    @Override
    public void unregisterBatteryLevelChanged() {
        hcmPowerManagement.unregisterBatteryLevelChanged();
    }

    @Override
    public boolean registerFrontPanelEvent(final IHCMFrontPanel.OnFrontPanelEvent onFrontPanelEvent) {
        return hcmFrontPanel.registerFrontPanelEvent(onFrontPanelEvent);
    }

    @Override
    public void unregisterFrontPanelEvent() {
        hcmFrontPanel.unregisterFrontPanelEvent();
    }

    @Override
    public int getScreenBacklightLevel() {
        return hcmScreenManagement.getScreenBacklightLevel();
    }

    @Override
    public boolean setScreenBacklightLevel(final int screenBacklightLevel) {
        return hcmScreenManagement.setScreenBacklightLevel(screenBacklightLevel);
    }

    /**
     * Checked exceptions from the screen service propagate to the caller as they are.
     */
    @Override
    public void setTouchScreenEnable(final boolean enable) throws Exception {
        hcmScreenManagement.setTouchScreenEnable(enable);
    }

    @Override
    public boolean isTouchScreenEnabled() throws Exception {
        return hcmScreenManagement.isTouchScreenEnabled();
    }
    @Override
    public boolean doTouchScreenCalibration() {
        return hcmScreenManagement.doTouchScreenCalibration();
    }

    @Override
    public boolean doTouchScreenClearCalibration() {
        return hcmScreenManagement.doTouchScreenClearCalibration();
    }

    @Override
    public void startNetDetection(final Runnable cbDetected, final Runnable cbNotDetected) {
        hcmNetwork.startNetDetection(cbDetected, cbNotDetected);
    }

    @Override
    public void stopNetDetection() {
        hcmNetwork.stopNetDetection();
    }

    @Override
    public boolean isNetAvailable() {
        return hcmNetwork.isNetAvailable();
    }
}
