/*
 * Line-based TCP client for a local service, where frames end in CRLF and a single receive thread
 * reads every incoming line. Server requests (REQ_) are answered on that thread, STOP by asking
 * the IProtocolClientEvents handler. Answers (ANS_) are parsed into a ProtocolStatus or subclass
 * and passed through the one-slot answerData under lockAnswerData, where the requesting thread
 * waits up to three seconds. connect must run first, since it opens the streams, starts the
 * receive thread and checks the server version. Only one request can be awaited at a time because
 * a single slot holds the answer.
 */
package fr.evdefen.protocol.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ProtocolClient implements IProtocolClient
{
	/**
	 * disconnect closes this socket, which also makes the blocked readLine in the receive thread
	 * fail.
	 */
	Socket socket;
	BufferedReader in;
	PrintWriter out;
	
	 //--- Privates ---------------------------------------------------------------------
	
	private final static long REQUEST_TIMEOUT_NANOS = 3000L * 1000000;
	private final static String PROTOCOL_VERSION = "v02";
	private final IProtocolClientEvents pce;
    private final Thread thRx;
	/**
	 * This flag is written both by callers and by the receive thread, hence volatile. True means
	 * not connected, which isConnected reports and the receive loop checks before each read.
	 */
	private volatile boolean bStop = false;
	/**
	 * One-slot mailbox for the latest answer, read and written only while lockAnswerData is held;
	 * null means nothing has arrived yet.
	 */
	private ProtocolStatus answerData = null;
    private final Lock lockAnswerData = new ReentrantLock();
    private final Condition condAnswerDataReceived =  lockAnswerData.newCondition();
    /**
     * Serializes writes to out between request senders and the receive thread's replies, so frames
     * do not interleave.
     */
    private final ReentrantLock outputStreamLock = new ReentrantLock();

    String EndFrame="\r\n";
	
	 //--- Constructors ------------------------------------------------------------------

    public ProtocolClient(IProtocolClientEvents pce) {
        this.pce = pce;
        // The Process runnable reads from in, which stays null until connect sets it, so the
        // thread is only started there.
        this.thRx = new Thread(new Process());
    }

    /*Implémente la fonction connect qui s'occupera de se connecter au serveur*/
	public boolean connect() {
       try
       {
           // The server address is fixed to port 40101 on the local host.
           this.socket = new Socket("localhost", 40101);
           socket.setTcpNoDelay(true); // disable the Nagle's algorithm

           this.in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
           //Ecriture trames tcp
           this.out = new PrintWriter(socket.getOutputStream());

           // Cleared before the receive thread starts, since a set flag would make its loop exit
           // at once.
           bStop = false;
           // The thread must be running before the version request, because only this thread can
           // deliver the answer.
           thRx.start();

           // A timeout or wrong version throws a RuntimeException here, which closes the connection.
           ProtocolVersion protocolVersion = getProtocolVersion();
           System.err.println("HCM Protocol client: Serveur Protocol Version = " + protocolVersion.getVersion());

           return true;
       }
       catch (IOException e)
       {
           // The receive thread has not been started when an IOException reaches here, so only the
           // flag is set and isConnected reports false.
           bStop = true;
           return false;
       }
       catch (RuntimeException e)
       {
           disconnect();
           return false;
       }
   }

   /*Implémente la fonction disconnect pour fermer les streams ouverts*/
   @Override
   public void disconnect()
   {

       try {
           // The flag is set before closing, so the SocketException the receive thread then gets
           // is not logged as a lost connection.
           bStop = true;
           socket.close();
           out.close();
           in.close();
       } catch (IOException e) {
           e.printStackTrace();
       }
   }

   /*Implémente la fonction isConnected qui vérifie si bStop est à vrai ou faux*/
    @Override
    public boolean isConnected() {
        // This is false after disconnect or a failed connect, and also once the receive thread has
        // hit a read or parse error.
        return !bStop;
    }

    public ProtocolVersion getProtocolVersion() {
        ProtocolVersion ansData=null;
        String CmdTCP = "REQ_PROTOCOL()";
        //Envoyer une trame tcp
        clearAnswerData();
        out.write(CmdTCP + EndFrame);
        out.flush();

        //Attendre la réponse du serveur
        lockAnswerData.lock();

        try
        {
            // The loop is needed because await can wake without a signal, and each pass restarts
            // the full three-second wait.
            while (answerData == null)
            {
                // awaitNanos returns the time left, so zero or less means the three seconds ran
                // out with no answer.
                if (condAnswerDataReceived.awaitNanos(REQUEST_TIMEOUT_NANOS) <= 0) // Request timeout
                {
                    throw new RuntimeException("Protocol timeout error");
                }
            }

            // Exact class match, so an answer of another type is rejected here.
            if (! answerData.getClass().equals(ProtocolVersion.class))
            {
                throw new RuntimeException("Bad data format");
            }

            ansData = (ProtocolVersion) answerData;
            // Emptied so that the next request does not read this answer again.
            answerData = null;
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException("Protocol timeout error", e);
        }
        finally
        {
            lockAnswerData.unlock();
        }

        return ansData;
    }

    /**
     * Receive loop run on thRx. Each pass reads one line, answers server requests under
     * outputStreamLock and hands parsed answers to the waiting request. The loop ends when bStop
     * is set or reading fails.
     */
    public class Process implements Runnable {
        public void run() {
            try {
                while(!bStop) {
                    String Req = "REQ_";
                    String Ans = "ANS_";
                    String Tx;
                    // The stop flag is checked only between lines, so a disconnect ends this
                    // blocking read by closing the socket.
                    String Rx = in.readLine();
                    String RxPrefix = Rx.substring(0, 4);
                    boolean bPowerType = false;
                    boolean bLifeBattery = false;
                    boolean bScreenBacklight = false;
                    // Frame kinds are detected by a substring anywhere in the line, and later
                    // their names are replaced by fixed ones.
                    if (Rx.indexOf("POWER_TYPE") > -1)
                        bPowerType = true;
                    else if (Rx.indexOf("LEVEL(") > -1)
                        bLifeBattery = true;
                    else if (Rx.indexOf("ANS_SCREEN_BACKLIGHT_REQUEST_STATUS[") > -1)
                        bScreenBacklight = true;
                    if (Req.equals(RxPrefix)) {
                        outputStreamLock.lock();
                        try {
                            // Strips REQ_ and the two trailing characters, so REQ_STOP() gives
                            // STOP.
                            String RxName = Rx.substring( 4, Rx.length() - 2);
                            // Power type and battery level requests get fixed names that have no
                            // case below, so they are answered KO.
                            if (bPowerType)
                                RxName = "BATTERY_POWER_TYPE";
                            else if (bLifeBattery)
                                RxName = "BATTERY_LEVEL";

                            switch (RxName) {
                                case "STOP":
                                    // onStop runs on this receive thread, so a request sent from
                                    // inside it would wait for an answer only this thread can
                                    // deliver, and would time out.
                                    boolean stopConfirmed = pce.onStop();
                                    Tx = Ans + RxName + "[OK]: " + (stopConfirmed ? "1" : "0");
                                    break;
                                default:
                                    System.out.println("Erreur de Protocole");
                                    // Any other name is echoed back as KO; for example, REQ_FOO()
                                    // gets ANS_FOO[KO].
                                    Tx = Ans + RxName + "[KO]";
                                    break;
                            }
                            out.write(Tx + EndFrame);
                            out.flush();
                        } finally {
                            outputStreamLock.unlock();
                        }
                    }
                    else if (Ans.equals(RxPrefix))
                    {
                        int last=Rx.indexOf("[");
                        // The name ends at the first bracket, or at the end of the line when there
                        // is none, so ANS_READY[OK] gives READY.
                        if( last <= 0) last = Rx.length();
                        String RxName = Rx.substring(4, last);
                        boolean status = false;
                        ProtocolStatus ansData = null;
                        // Status stays false when neither marker appears, and that frame is then
                        // logged and handed on as KO.
                        if (Rx.indexOf("[OK]") >= 0)
                            status = true;
                        else if (Rx.indexOf("[KO]") >= 0)
                            status = false;
                        if (status) {
                            // Backlight answers get a fixed name so that they reach the integer
                            // case below.
                            if (bScreenBacklight)
                                RxName = "SCREEN_BACKLIGHT_REQUEST_STATUS";
                            switch (RxName) {
                                case "PROTOCOL":
                                {
                                    if (PROTOCOL_VERSION.equals(Rx.substring(28)))
                                        ansData = new ProtocolVersion(status, PROTOCOL_VERSION);
                                    else
                                    {
                                        System.out.println("Wrong Version! Need: " + PROTOCOL_VERSION);
                                        // continue skips storing an answer, so the waiting version
                                        // request times out.
                                        continue;
                                    }
                                    break;
                                }

                                case "STATUS_ACQ":
                                case "STATUS_BACKLIGHT_BTN":
                                case "STATUS_ALARM":
                                case "SHUTDOWN":
                                case "REBOOT":
                                case "READY":
                                case "FAILURE":
                                case "BATTERY_REQUEST_STATUS":
                                case "STATUS_BACKLIGHT_SCREEN":
                                case "WATCHDOG_ALIVE":
                                case "WATCHDOG_START":
                                case "WATCHDOG_STOP": {
                                    ansData = new ProtocolStatus(status);
                                    break;
                                }

                                case "SCREEN_BACKLIGHT_REQUEST_STATUS":
                                case "WATCHDOG_PERIOD": {
                                    // The integer follows the "]: " separator, so
                                    // ANS_WATCHDOG_PERIOD[OK]: 500 splits into two parts and gives
                                    // 500.
                                    String[] part = Rx.split("]: ");
                                    if (part.length != 2) {
                                        ansData = new IntegerRequestStatus(false, 0);
                                    } else {
                                        // A value that is not an integer throws, which ends the
                                        // receive loop through the Throwable handler below.
                                        int iArg1 = Integer.parseInt(part[1]);
                                        ansData = new IntegerRequestStatus(status, iArg1);
                                    }
                                }
                                break;

                                default:
                                    System.out.println("Erreur de Protocole");
                                    // Unknown answer names are dropped without waking anyone, so
                                    // their request times out.
                                    continue;
                            }
                        } else {
                            System.out.println("Trame KO!\nError: " + Rx.substring(4));
                            // An IntegerRequestStatus is a ProtocolStatus too, so every request can take it.
                            ansData = new IntegerRequestStatus(false, 0);
                        }
                        // Overwrites any answer not yet taken, and signal wakes a single waiting
                        // requester.
                        lockAnswerData.lock();
                        answerData=ansData;
                        condAnswerDataReceived.signal();
                        lockAnswerData.unlock();
                    } else {
                        System.out.println("Erreur dans la trame TCP reçue !!: " + Rx);
                    }
                }
            } catch (SocketException se) {
                // After disconnect the flag is already true, so the expected socket error is not
                // logged.
                if (!bStop) {
                    bStop = true;
                    System.err.println("HCM connection lost !");
                }
            } catch (Throwable t) {
                // Any other failure, such as end of stream or a malformed frame, marks the
                // connection lost.
                bStop = true;
                System.err.println("HCM connection lost !");
            }
        }
    }

    /**
     * Drops an answer that came after its request timed out, so the next request waits for its own.
     */
    private void clearAnswerData()
    {
        lockAnswerData.lock();
        answerData = null;
        lockAnswerData.unlock();
    }

    /**
     * Sends one command and waits up to three seconds for its answer. It returns the answer as
     * whatever subtype the caller asks for.
     */
    private <T extends ProtocolStatus> T SendDefaultProtocolStatusCmd(String cmd)
    {
        T ansData=null;

        outputStreamLock.lock();
        try
        {
            //Envoyer une trame tcp
            clearAnswerData();
            out.write(cmd + EndFrame);
            out.flush();
        }
        finally
        {
            outputStreamLock.unlock();
        }


        //Attendre la réponse du serveur
        lockAnswerData.lock();

        try
        {
            while (answerData == null)
            {
                if (condAnswerDataReceived.awaitNanos(REQUEST_TIMEOUT_NANOS) <= 0) // Request timeout
                {
                    throw new RuntimeException("Protocol timeout error");
                }
            }

            // Because of generic erasure this cast checks nothing, so a wrong answer type fails in
            // the calling method that assigns it.
            ansData = (T) answerData;
            answerData = null;
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException("Unknown error", e);
        }
        finally
        {
            lockAnswerData.unlock();
        }

        return ansData;
    }

    @Override
    public ProtocolStatus shutdown()
    {
        // A timeout or interrupted wait throws RuntimeException instead of returning a failed
        // status.
        return SendDefaultProtocolStatusCmd("REQ_SHUTDOWN()");
    }

    @Override
    public ProtocolStatus reboot()
    {
        return SendDefaultProtocolStatusCmd("REQ_REBOOT()");
    }

    @Override
    public ProtocolStatus ready()
    {
        return SendDefaultProtocolStatusCmd("REQ_READY()");
    }

    @Override
    public ProtocolStatus failure()
    {
        return SendDefaultProtocolStatusCmd("REQ_FAILURE()");
    }

    @Override
    public ProtocolStatus alive()
    {
        return SendDefaultProtocolStatusCmd("REQ_WATCHDOG_ALIVE()");
    }

    @Override
    public IntegerRequestStatus alivePeriod()
    {
        // An IntegerRequestStatus arrives both for WATCHDOG_PERIOD answers and for any KO answer.
        return SendDefaultProtocolStatusCmd("REQ_WATCHDOG_PERIOD()");
    }

    @Override
    public ProtocolStatus startWatchdog()
    {
        return SendDefaultProtocolStatusCmd("REQ_WATCHDOG_START()");
    }

    @Override
    public ProtocolStatus stopWatchdog()
    {
        return SendDefaultProtocolStatusCmd("REQ_WATCHDOG_STOP()");
    }
}
