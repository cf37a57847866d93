/*
 * Tests the HCMSystem facade over the HCMClient.dll that JNA loads. A second binding, Device, into
 * the same library fires the device-side USB, front panel, power type and battery events and plays
 * RunHcm.exe's toggle-app part. Each test gets a fresh HCMSystem whose events start in start and
 * which stop terminates, since only one facade can be initialized in a process at a time. Handlers
 * pass what they receive to the test thread through bounded blocking queues, which next reads with
 * a time limit. The network checks point the JVM's HTTP proxy at a loopback port, and the native
 * crash runs in a child JVM.
 */
package fr.evdefen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jna.Library;
import com.sun.jna.Native;

import fr.evdefen.client.services.IHCMClientNative;
import fr.evdefen.client.services.IKernel32;
import fr.evdefen.client.services.fileSystem.HCMFileSystem;
import fr.evdefen.client.services.frontPanel.EnumFrontPanelEvent;
import fr.evdefen.client.services.powerManagement.EnumPowerSaveMode;
import fr.evdefen.client.services.powerManagement.EnumPowerType;
import fr.evdefen.client.services.powerManagement.IHCMPowerManagementNative.BatteriesInfo_t;
import fr.evdefen.client.services.powerManagement.IHCMPowerManagementNative.BatteryInfo_t;
import fr.evdefen.client.services.usb.IHCMUSB;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 1 to 18 through {@code new HCMSystem()} on the HCMClient stand-in of stubs/.
 */
class HCMSystemTest {

    /** The stand-in's device side, and HCMC_InitializeToggleApp as RunHcm.exe calls it. */
    interface Device extends Library {
        /**
         * Loading the same library with IHCMClientNative's options maps Java Strings to wide
         * strings, so the path and name given to HCMC_InitializeToggleApp cross as they do for the
         * facade.
         */
        Device INSTANCE = Native.load("HCMClient.dll", Device.class, IHCMClientNative.OPTIONS);

        /**
         * The tests compare each DEV_ result with 1 when a registered handler took the event, and
         * with 0 once that handler is unregistered.
         */
        int DEV_USBEvent(int event);
        int DEV_FrontPanelKey(int id, int repeat, byte longPress);
        int DEV_PowerType(int type);
        int DEV_BatteryReading(BatteriesInfo_t reading);
        byte HCMC_InitializeToggleApp(int pid, String path, String name);
    }

    /**
     * A static field loads the library once, at class initialization, for every test.
     */
    private static final Device DEVICE = Device.INSTANCE;

    /**
     * JUnit gives each test a new empty directory here, which holds the images, the moved files
     * and the crash log.
     */
    @TempDir
    Path dir;

    private HCMSystem system;

    @BeforeEach
    void start() {
        // A second HCMSystem in one process throws, so stop must already have terminated the
        // previous test's instance.
        system = new HCMSystem();
        assertTrue(system.startEvents());
    }

    @AfterEach
    void stop() {
        // Tests that terminate the facade themselves set the field to null, so it is not
        // terminated twice.
        if (system != null) {
            system.terminate();
        }
    }

    private static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        // A timeout yields null and fails the test with "no event" instead of hanging it.
        T value = queue.poll(5, TimeUnit.SECONDS);
        assertNotNull(value, "no event");
        return value;
    }

    @Test
    void startAndStop() {
        // one client a process: a second facade fails to initialize HCMClient
        assertThrows(RuntimeException.class, HCMSystem::new);
        // Once terminated, a new facade can be initialized, and storing it in system lets stop
        // terminate it.
        system.terminate();
        system = new HCMSystem();
    }

    @Test
    void usbDeviceAddedAndRemoved() throws Exception {
        // Capacity 4 is more than any of these tests sends, so add never meets a full queue.
        BlockingQueue<String> events = new ArrayBlockingQueue<>(4);
        system.registerOnUSBEvent(IHCMUSB.USBDeviceAdded, () -> events.add("added"));
        system.registerOnUSBEvent(IHCMUSB.USBDeviceRemoved, () -> events.add("removed"));
        // Event 0 must reach the USBDeviceAdded handler and event 1 the USBDeviceRemoved one, and
        // the returned 1 says a handler was found.
        assertEquals(1, DEVICE.DEV_USBEvent(0));
        assertEquals("added", next(events));
        assertEquals(1, DEVICE.DEV_USBEvent(1));
        assertEquals("removed", next(events));
    }

    @Test
    void powerTypeChanges() throws Exception {
        BlockingQueue<Object> events = new ArrayBlockingQueue<>(4);
        assertTrue(system.registerPowerTypeChangedEvent(type -> {
            events.add(type);
            // The second value records whether the callback thread is a daemon, which is expected,
            // so a callback thread cannot keep the JVM alive.
            events.add(Thread.currentThread().isDaemon());
        }));
        // Power type 2 is expected to arrive as EnumPowerType.PT_Plug.
        assertEquals(1, DEVICE.DEV_PowerType(2));
        assertEquals(EnumPowerType.PT_Plug, next(events));
        assertEquals(true, next(events));
    }

    /**
     * Builds one present battery. The serial number's bytes go into the start of the fixed tcSN
     * array, so a serial longer than that array makes arraycopy throw.
     */
    private static BatteryInfo_t battery(int level, int life, double temperature, boolean charging, String serialNumber) {
        BatteryInfo_t battery = new BatteryInfo_t();
        battery.bPresent = true;
        battery.iLevel = level;
        battery.iLife = life;
        battery.dTemp = temperature;
        // The native struct holds the charging flag as a byte, 1 for charging and 0 for not.
        battery.bCharging = (byte) (charging ? 1 : 0);
        byte[] sn = serialNumber.getBytes();
        System.arraycopy(sn, 0, battery.tcSN, 0, sn.length);
        return battery;
    }

    @Test
    void batteryLevelChanges() throws Exception {
        BlockingQueue<String> events = new ArrayBlockingQueue<>(4);
        // the same BatteriesInfo is reused: its values are copied out in the callback
        assertTrue(system.registerBatteryLevelChanged(bi -> events.add(bi.hasBattery() + " " + bi.getGlobalLevel() + " "
                + bi.getGlobalLifeTimeInSecond() + " " + bi.getSystemTemperature() + " | " + bi.hasFirstBattery() + " "
                + bi.getFirstBatteryLevel() + " " + bi.isFirstBatteryCharging() + " " + bi.getFirstBatterySN() + " | "
                + bi.hasSecondBattery() + " " + bi.getSecondBatteryLevel() + " " + bi.isSecondBatteryCharging() + " "
                + bi.getSecondBatterySN() + " " + Thread.currentThread().isDaemon())));
        BatteriesInfo_t reading = new BatteriesInfo_t();
        reading.rBattery1 = battery(80, 3600, 31.5, true, "B1-0001");
        reading.rBattery2 = battery(40, 1800, 35.0, false, "B2-0002");
        assertEquals(1, DEVICE.DEV_BatteryReading(reading));
        // The expected global figures follow from the two readings: level 60 is the mean of 80 and
        // 40, lifetime 5400 is the sum of 3600 and 1800, and temperature 35.0 is the higher of
        // 31.5 and 35.0.
        assertEquals("true 60 5400 35.0 | true 80 true B1-0001 | true 40 false B2-0002 true", next(events));
    }

    @Test
    void powerSaveMode() {
        // Each mode is read back, so the test checks that it was stored and not only accepted.
        assertTrue(system.setPowerSaveMode(EnumPowerSaveMode.PSM_Level_2));
        assertEquals(EnumPowerSaveMode.PSM_Level_2, system.getPowerSaveMode());
        assertTrue(system.setPowerSaveMode(EnumPowerSaveMode.PSM_None));
        assertEquals(EnumPowerSaveMode.PSM_None, system.getPowerSaveMode());
    }

    private String sourceImage() throws IOException {
        // The source is twice as wide as it is tall, which makes a kept aspect ratio show in the
        // output sizes.
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xFF0000);
        File src = dir.resolve("src.png").toFile();
        ImageIO.write(image, "png", src);
        return src.getPath();
    }

    @Test
    void resizeImage() throws Exception {
        String src = sourceImage();
        String jpg = dir.resolve("out.jpg").toString(), png = dir.resolve("out.png").toString();
        String webp = dir.resolve("out.webp").toString();
        // With true the ratio is kept inside the 50 by 50 box: width 200 scales to 50, so height
        // 100 scales to 25.
        assertTrue(system.resizeImage(src, jpg, 50, 50, true));
        BufferedImage out = ImageIO.read(new File(jpg));
        assertEquals(List.of(50, 25), List.of(out.getWidth(), out.getHeight()));
        // With false the exact 30 by 40 size is produced, and the image is stretched.
        assertTrue(system.resizeImage(src, png, 30, 40, false));
        out = ImageIO.read(new File(png));
        assertEquals(List.of(30, 40), List.of(out.getWidth(), out.getHeight()));
        assertTrue(system.resizeImage(src, webp, 20, 20, true));
        byte[] header = Files.readAllBytes(Path.of(webp));
        // A WebP file starts with RIFF and has WEBP at byte 8, so these two slices show that the
        // format followed the extension.
        assertEquals("RIFF WEBP", new String(header, 0, 4) + " " + new String(header, 8, 4));
        // a webp source too
        assertTrue(system.resizeImage(webp, png, 10, 10, true));
        // The webp above came out 20 by 10, so fitting it into 10 by 10 with the ratio kept gives
        // 10 by 5.
        out = ImageIO.read(new File(png));
        assertEquals(List.of(10, 5), List.of(out.getWidth(), out.getHeight()));
    }

    @Test
    void resizeFailuresGiveFalse() throws Exception {
        // the stand-in's task status is -1 for these, which is no success
        assertFalse(system.resizeImage(dir.resolve("missing.png").toString(), dir.resolve("out.png").toString(), 10, 10, false));
        // The .bmp extension is not among the accepted outputs (png, jpg, webp), so this call
        // fails too.
        assertFalse(system.resizeImage(sourceImage(), dir.resolve("out.bmp").toString(), 10, 10, false));
        // The earlier failed call, whose target was out.png, must not have left a file behind.
        assertFalse(Files.exists(dir.resolve("out.png")));
    }

    @Test
    void frontPanelKeys() throws Exception {
        BlockingQueue<String> events = new ArrayBlockingQueue<>(4);
        // The handler receives the mapped event, the repeat count and the long-press flag as a
        // boolean.
        assertTrue(system.registerFrontPanelEvent((eventId, nRepeat, longPress) ->
                events.add(eventId + " " + nRepeat + " " + longPress + " " + Thread.currentThread().isDaemon())));
        // Key id 10 with repeat 3 and long-press byte 1 must arrive as FPE_OK, 3 and true, on a
        // daemon thread.
        assertEquals(1, DEVICE.DEV_FrontPanelKey(10, 3, (byte) 1));
        assertEquals(EnumFrontPanelEvent.FPE_OK + " 3 true true", next(events));
        // Id 15 maps to FPE_PowerOff, and byte 0 maps to a long press of false.
        assertEquals(1, DEVICE.DEV_FrontPanelKey(15, 0, (byte) 0));
        assertEquals(EnumFrontPanelEvent.FPE_PowerOff + " 0 false true", next(events));
    }

    @Test
    void unregisteredEventsAreNotDelivered() {
        Runnable nothing = () -> { };
        system.registerOnUSBEvent(IHCMUSB.USBDeviceAdded, nothing);
        // Registering a second handler for the same event throws UnsupportedOperationException
        // instead of replacing the first.
        assertThrows(UnsupportedOperationException.class, () -> system.registerOnUSBEvent(IHCMUSB.USBDeviceAdded, nothing));
        system.unregisterOnUSBEvent(IHCMUSB.USBDeviceAdded);
        // A result of 0 from the device side means no handler took the event.
        assertEquals(0, DEVICE.DEV_USBEvent(0));
        // after unregistering, the same event can be registered again
        system.registerOnUSBEvent(IHCMUSB.USBDeviceAdded, nothing);
        // The power type, battery and front panel handlers follow the same rule: after
        // unregistering, the device-side call answers 0, even for an empty battery reading.
        assertTrue(system.registerPowerTypeChangedEvent(type -> { }));
        system.unregisterPowerTypeChanged();
        assertEquals(0, DEVICE.DEV_PowerType(1));
        assertTrue(system.registerBatteryLevelChanged(bi -> { }));
        system.unregisterBatteryLevelChanged();
        assertEquals(0, DEVICE.DEV_BatteryReading(new BatteriesInfo_t()));
        assertTrue(system.registerFrontPanelEvent((eventId, nRepeat, longPress) -> { }));
        system.unregisterFrontPanelEvent();
        assertEquals(0, DEVICE.DEV_FrontPanelKey(0, 0, (byte) 0));
    }

    @Test
    void toggleApp() {
        // jna-platform's Kernel32 (the process id) is Windows' own: no library of its name here
        assertThrows(LinkageError.class, () -> system.initializeToggleApp("/opt/app/run", "run"));
        // Because initializeToggleApp failed, toggleApp has nothing to toggle and returns false.
        assertFalse(system.toggleApp());
        // RunHcm.exe's part
        assertEquals(1, DEVICE.HCMC_InitializeToggleApp((int) ProcessHandle.current().pid(), "/opt/app/run", "run"));
        assertTrue(system.toggleApp());
        // A second toggle in a row also succeeds, so toggleApp is not a one-shot call.
        assertTrue(system.toggleApp());
        // After terminateToggleApp the registration is gone, and toggleApp returns false again.
        system.terminateToggleApp();
        assertFalse(system.toggleApp());
    }

    @Test
    void systemNameAndAddresses() throws Exception {
        // Only a real name is expected, not the default "NoName".
        assertNotEquals("NoName", system.getSystemName());
        String ethernet = system.getSystemEthernetAddress(), wifi = system.getSystemWifiAddress();
        // Either address may be null on a machine without that interface. When present, the
        // ethernet address must sit on an interface whose name starts with eth, and the wifi
        // address on one that is neither eth nor loopback.
        if (ethernet != null) {
            assertTrue(NetworkInterface.getByInetAddress(InetAddress.getByName(ethernet)).getName().startsWith("eth"));
        }
        if (wifi != null) {
            NetworkInterface wifiInterface = NetworkInterface.getByInetAddress(InetAddress.getByName(wifi));
            assertFalse(wifiInterface.getName().startsWith("eth") || wifiInterface.isLoopback());
        }
    }

    /** Runs the check with the JVM's HTTP proxy at a loopback port, where www.google.com is asked. */
    private void withProxy(int port, Runnable check) {
        // These are JVM-wide system properties, so they affect every HTTP connection in the test
        // JVM until cleared.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
        try {
            check.run();
        } finally {
            // The finally block restores the properties and stops detection even when the check
            // fails, so no detection keeps polling through this port in a later test.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            system.stopNetDetection();
        }
    }

    private void checkNetDetection(boolean available) {
        // There is one latch for each outcome, and the one that must not fire keeps its count of
        // 1.
        CountDownLatch detected = new CountDownLatch(1), notDetected = new CountDownLatch(1);
        // The synchronous isNetAvailable must agree with the proxy setup before the asynchronous
        // detection starts.
        assertEquals(available, system.isNetAvailable());
        system.startNetDetection(detected::countDown, notDetected::countDown);
        try {
            assertTrue((available ? detected : notDetected).await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The opposite callback must not have run even once.
        assertEquals(1, (available ? notDetected : detected).getCount());
    }

    @Test
    void internetAvailable() throws Exception {
        // Port 0 takes any free port, and binding to loopback keeps the responder off the network.
        try (ServerSocket responder = new ServerSocket(0, 8, InetAddress.getLoopbackAddress())) {
            Thread answering = new Thread(() -> {
                while (true) {
                    try (Socket request = responder.accept()) {
                        // reads the request head, then answers 200 to whatever it asked
                        BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream()));
                        // Reads lines up to the blank line that ends an HTTP request head; any
                        // body is left unread.
                        while (!in.readLine().isEmpty()) { }
                        // Any request gets a 200 with the two-byte body "ok", whatever URL the
                        // proxy was asked for.
                        request.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes());
                    } catch (IOException e) {
                        // accept throws once try-with-resources closes the server socket, and
                        // returning here ends the thread.
                        return;
                    }
                }
            });
            // As a daemon, the thread cannot keep the test JVM alive while accept is blocked.
            answering.setDaemon(true);
            answering.start();
            withProxy(responder.getLocalPort(), () -> checkNetDetection(true));
        }
    }

    @Test
    void internetNotAvailable() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The socket is closed as soon as its port is known, so connections to that port are
            // refused and the net must read as unavailable.
            closedPort = socket.getLocalPort();
        }
        withProxy(closedPort, () -> {
            checkNetDetection(false);
            // stopped and started again at once: the first detection still ends after its cycle
            CountDownLatch firstCycles = new CountDownLatch(2);
            system.stopNetDetection();
            // The latch waits for two cycles. The detection stopped on the next line may finish
            // the cycle it began but must not start another.
            system.startNetDetection(null, firstCycles::countDown);
            system.stopNetDetection();
            // Null callbacks are accepted, and this second detection cannot touch firstCycles.
            system.startNetDetection(null, null);
            try {
                // False means fewer than two not-detected calls came within three seconds.
                assertFalse(firstCycles.await(3, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    void removableDrive() {
        // the surefire configuration sets HCM_REMOVABLE_DRIVES=EF
        assertTrue(system.isRemovableDrive("E:\\"));
        // Drive letters match with either case and with or without the trailing backslash. C is
        // not listed in the variable.
        assertTrue(system.isRemovableDrive("f:"));
        assertFalse(system.isRemovableDrive("C:\\"));
    }

    @Test
    void deleteAndMoveFile() throws Exception {
        // the Kernel32 stand-in holds no function: Windows' own calls stop here
        File file = Files.writeString(dir.resolve("a.txt"), "a").toFile(), moved = dir.resolve("b.txt").toFile();
        assertThrows(LinkageError.class, () -> system.deleteFile(file));
        // HCMFileSystem takes the Kernel32 binding as its second argument, so an IKernel32 built
        // on java.io.File lets moveFile and deleteFile run. The first argument is left null.
        HCMFileSystem fileSystem = new HCMFileSystem(null, new IKernel32() {
            public boolean DeleteFileW(String path) {
                return new File(path).delete();
            }
            public boolean MoveFileW(String source, String target) {
                return new File(source).renameTo(new File(target));
            }
            // The flags are ignored, and the move becomes a plain rename.
            public boolean MoveFileExW(String source, String target, int flags) {
                return MoveFileW(source, target);
            }
            public int GetLastError() {
                return 0;
            }
        });
        // The source must be gone and its content found under the new name.
        fileSystem.moveFile(file, moved);
        assertFalse(file.exists());
        assertEquals("a", Files.readString(moved.toPath()));
        fileSystem.deleteFile(moved);
        assertFalse(moved.exists());
    }

    @Test
    void machineFigures() {
        // The com.sun.management form of the MXBean gives the machine's total memory, the upper
        // bound for the free physical memory read below.
        long total = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize();
        double cpu = system.getCPULoad();
        long physical = system.getAvailablePhysicalMemorySize();
        // CPU load is a percentage, so it must lie between 0 and 100.
        assertTrue(cpu >= 0 && cpu <= 100, "cpu " + cpu);
        assertTrue(physical > 0 && physical <= total, "physical " + physical);
        // The paging figure must be at least half the free physical memory: with 8 GiB of free
        // physical memory, 4 GiB or more.
        assertTrue(system.getAvailablePagingFileSize() >= physical / 2);
    }

    @Test
    void probeMonitoring() throws Exception {
        Path data = dir.resolve("probe.txt");
        // Starts sampling every 50 ms into probe.txt. A second start while the first is running
        // returns false.
        assertTrue(system.startProbeMonitoring(data.toString(), 50));
        assertFalse(system.startProbeMonitoring(data.toString(), 50));
        // 600 ms leaves room for twelve 50 ms periods, while the test asks for only two lines,
        // which gives slack on a slow machine.
        Thread.sleep(600);
        assertTrue(system.stopProbeMonitoring());
        // A second stop has nothing to stop and returns false.
        assertFalse(system.stopProbeMonitoring());
        List<String> lines = Files.readAllLines(data);
        assertTrue(lines.size() >= 2, lines.toString());
        assertTrue(lines.stream().allMatch(line -> line.matches("\\d+ cpu=[\\d.]+% memory=\\d+ paging=\\d+")), lines.toString());
        // Reading the file again gives the same count, so nothing was written after stop returned.
        assertEquals(lines.size(), Files.readAllLines(data).size());
    }

    /** Job 15's child JVM. */
    public static class Crash {
        /**
         * Runs in its own JVM so the crash ends the child and not the test run. "survived" is
         * printed only if generateNativeCrash returns.
         */
        public static void main(String[] args) {
            new HCMSystem().generateNativeCrash();
            System.out.println("survived");
        }
    }

    @Test
    void nativeCrash() throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // The child uses the same java binary, classpath and JNA library path, so it loads the
        // same HCMClient.dll. The %p puts the child's process id in the error log's name inside
        // the temp directory, and core dumps are turned off.
        Process child = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-Djna.library.path=" + System.getProperty("jna.library.path"),
                "-XX:ErrorFile=" + dir.resolve("hs_err_%p.log"), "-XX:-CreateCoredumpOnCrash", Crash.class.getName())
                .redirectErrorStream(true).start();
        // Reading the merged output to its end before waitFor keeps the child from blocking on a
        // full pipe.
        String output = new String(child.getInputStream().readAllBytes());
        assertTrue(child.waitFor(30, TimeUnit.SECONDS));
        // A non-zero exit, no "survived" and a SIGSEGV report together show that the JVM died of
        // the native fault.
        assertNotEquals(0, child.exitValue(), output);
        assertFalse(output.contains("survived"), output);
        assertTrue(output.contains("SIGSEGV"), output);
    }

    @Test
    void screenBacklight() {
        assertTrue(system.setScreenBacklightLevel(42));
        assertEquals(42, system.getScreenBacklightLevel());
        // Both 101 and -1 are refused, and the level stays at 42.
        assertFalse(system.setScreenBacklightLevel(101));
        assertFalse(system.setScreenBacklightLevel(-1));
        assertEquals(42, system.getScreenBacklightLevel());
    }

    @Test
    void touchScreenOnAndOff() throws Exception {
        // Both states are set and read back, so the result does not depend on the touch screen's
        // starting state.
        system.setTouchScreenEnable(false);
        assertFalse(system.isTouchScreenEnabled());
        system.setTouchScreenEnable(true);
        assertTrue(system.isTouchScreenEnabled());
    }

    @Test
    void touchCalibration() {
        assertTrue(system.doTouchScreenCalibration());
        assertTrue(system.doTouchScreenClearCalibration());
    }

    @Test
    void callsAfterTerminateFail() {
        // The instance from start is terminated and nulled, so stop skips it and the process's one
        // client is free for the facade below.
        system.terminate();
        system = null;
        // A facade terminated right after construction shows how calls behave once the native
        // client is gone.
        HCMSystem terminated = new HCMSystem();
        terminated.terminate();
        // Failures show in two ways: getPowerSaveMode and the touch screen accessors throw, while
        // calibration, event registration and resize return false.
        assertThrows(RuntimeException.class, terminated::getPowerSaveMode);
        assertThrows(Exception.class, terminated::isTouchScreenEnabled);
        assertThrows(Exception.class, () -> terminated.setTouchScreenEnable(true));
        assertFalse(terminated.doTouchScreenCalibration());
        assertFalse(terminated.registerPowerTypeChangedEvent(type -> { }));
        assertFalse(terminated.resizeImage("a.png", "b.png", 1, 1, false));
    }
}
