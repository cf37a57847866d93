package fr.evdefen.client.services;

import com.sun.jna.Library;
import com.sun.jna.win32.W32APITypeMapper;

import fr.evdefen.client.services.debug.IHCMDebugNative;
import fr.evdefen.client.services.fileSystem.IHCMFileSystemNative;
import fr.evdefen.client.services.frontPanel.IHCMFrontPanelNative;
import fr.evdefen.client.services.imageManagement.IHCMImageManagementNative;
import fr.evdefen.client.services.powerManagement.IHCMPowerManagementNative;
import fr.evdefen.client.services.screenManagement.IHCMScreenManagementNative;
import fr.evdefen.client.services.usb.IHCMUSBNative;

import java.util.HashMap;
import java.util.Map;

/*
 * {@code IHCMClientNative} is exposing {@code HCMClient.dll} native interface
 * with the C calling convention (Library): every service binding in one handle.
 *
 */
public interface IHCMClientNative extends Library, IHCMUSBNative, IHCMPowerManagementNative, IHCMImageManagementNative,
    IHCMFrontPanelNative, IHCMDebugNative, IHCMScreenManagementNative, IHCMFileSystemNative {

    /**
     * JNA mapper configuration for HCMClient.dll library
     */
    Map<String, Object> OPTIONS = new HashMap<String, Object>() {
        {
            // Java Strings cross as wide strings; the HCMC_ names have no A/W forms, so no
            // function mapper.
            put(OPTION_TYPE_MAPPER, W32APITypeMapper.UNICODE);
        }
    };

    /**
     * Only one initialization holds in a process. A second HCMSystem created before the first is
     * terminated throws.
     */
    int HCMC_Initialize();
    int HCMC_StartEvent();
    /**
     * After this the service calls throw or give false, until a new HCMSystem initializes again.
     */
    int HCMC_Terminate();
}
