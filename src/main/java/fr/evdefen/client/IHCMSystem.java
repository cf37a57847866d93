package fr.evdefen.client;

import fr.evdefen.client.services.debug.IHCMDebug;
import fr.evdefen.client.services.fileSystem.IHCMFileSystem;
import fr.evdefen.client.services.frontPanel.IHCMFrontPanel;
import fr.evdefen.client.services.imageManagement.IHCMImageManagement;
import fr.evdefen.client.services.network.IHCMNetwork;
import fr.evdefen.client.services.powerManagement.IHCMPowerManagement;
import fr.evdefen.client.services.screenManagement.IHCMScreenManagement;
import fr.evdefen.client.services.usb.IHCMUSB;

/**
 * {@code IHCMSystem} gathers all {@code services} interfaces into a single interface.
 *
 */
public interface IHCMSystem extends IHCMUSB, IHCMPowerManagement, IHCMFrontPanel, IHCMFileSystem, IHCMDebug, IHCMNetwork,
    IHCMImageManagement, IHCMScreenManagement {

    /*
     * Starts the HCMClient event processing (HCMC_StartEvent()).
     */
    boolean startEvents();

    /**
     * Terminates everything that has been started by the HCMC_Initialize() method
     */
    void terminate();

}
