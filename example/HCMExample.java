/*
 * Runs the library once from end to end. It reads the machine's figures, sets and then reads back
 * the backlight and the power save mode, and resizes the image named by the arguments. Only if the
 * HCM server answers does it report ready, run the watchdog for three periods and disconnect, and
 * it terminates the facade last.
 */
import fr.evdefen.client.HCMSystem;
import fr.evdefen.client.services.powerManagement.EnumPowerSaveMode;
import fr.evdefen.protocol.client.ProtocolClient;
import fr.evdefen.protocol.client.ProtocolWatchdog;

/**
 * An application's use of the library: the device's services through HCMSystem, then the HCM
 * server's protocol through ProtocolClient. The README gives the command that runs it.
 *
 * Arguments: source image, resized image (.png, .jpg or .webp), width, height.
 */
public class HCMExample {

    public static void main(String[] args) throws Exception {
        HCMSystem system = new HCMSystem();
        System.out.println("events started: " + system.startEvents());
        System.out.println("CPU load: " + system.getCPULoad() + " %");
        System.out.println("available physical memory: " + system.getAvailablePhysicalMemorySize() + " bytes");
        System.out.println("available paging file: " + system.getAvailablePagingFileSize() + " bytes");
        System.out.println("system name: " + system.getSystemName());
        System.out.println("ethernet address: " + system.getSystemEthernetAddress());
        System.out.println("wifi address: " + system.getSystemWifiAddress());
        System.out.println("backlight set to 60: " + system.setScreenBacklightLevel(60));
        System.out.println("backlight level: " + system.getScreenBacklightLevel());
        System.out.println("power save mode set to PSM_Level_1: " + system.setPowerSaveMode(EnumPowerSaveMode.PSM_Level_1));
        System.out.println("power save mode: " + system.getPowerSaveMode());
        // Fewer than four arguments or a non-numeric size throws before anything is resized. With
        // true the aspect ratio is kept, so a 200 by 100 source in a 50 by 50 box comes out 50 by
        // 25.
        boolean resized = system.resizeImage(args[0], args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]), true);
        System.out.println("resized " + args[0] + " into " + args[1] + ": " + resized);

        // The handler runs when the server asks the client to stop, and the true it returns is
        // sent back as the client's answer.
        ProtocolClient client = new ProtocolClient(() -> {
            System.out.println("the server asks to stop");
            return true;
        });
        boolean connected = client.connect();
        System.out.println("connected to the HCM server: " + connected);
        if (connected) {
            System.out.println("ready: " + client.ready().getStatus());
            int period = client.alivePeriod().getValue();
            System.out.println("watchdog period: " + period + " ms");
            ProtocolWatchdog watchdog = new ProtocolWatchdog(client);
            watchdog.start();
            // The long factor keeps three periods from overflowing int. A period of 0, which
            // leaves the watchdog off, makes this sleep return at once.
            Thread.sleep(3L * period);
            watchdog.stop();
            System.out.println("watchdog stopped after 3 periods");
            client.disconnect();
            System.out.println("disconnected: " + !client.isConnected());
        }
        // Runs whether or not the server connected, which frees the process's one HCMSystem.
        system.terminate();
        System.out.println("terminated");
    }
}
