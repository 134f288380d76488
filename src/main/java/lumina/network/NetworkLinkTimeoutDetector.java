/*
 * Detects a silent link by watching protocol traffic: messageSent records the time of each
 * request, messageReceived records the time of each response, and a Timer task compares the two
 * once every interval. When the gap between the last request and the last response exceeds the
 * interval, or no response has arrived since start, it calls the handler's timeOut. Nothing is
 * tracked until start is called, and stop cancels the timer so that a later start begins again
 * with cleared timestamps.
 */
package lumina.network;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import lumina.kernel.Logger;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.IProtocolMessage;

public class NetworkLinkTimeoutDetector implements IGateway.ProtocolMessageListener {

    private Timer watchDogTimer;

    private final LinkTimeoutHandler timeoutCallBack;

    /**
     * Stored in milliseconds but given and returned in seconds, so a timeout of 5 is held as 5000.
     */
    private long timeoutInterval; // ms

    private volatile boolean isStopped;

    /**
     * Both timestamps are reset to zero by start, and zero means that nothing has been seen since
     * then.
     */
    private volatile long lastStatusRequestTimeStamp;

    private volatile long lastResponseMessageTimeStamp;

    /**
     * The detector is created stopped, so messages are ignored until start is called.
     */
    NetworkLinkTimeoutDetector(int timeout, LinkTimeoutHandler callBack) {
        timeoutInterval = TimeUnit.MILLISECONDS.convert(timeout,TimeUnit.SECONDS);
        timeoutCallBack = callBack;
        isStopped = true;
    }

    private TimerTask makeTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                try {
                    if (!isStopped) {
                        // Example: a request at 10000 and the last response at 4000 give a silence
                        // of 6000, which exceeds a 5000 interval and triggers a timeout; a
                        // response sets both timestamps equal, bringing the silence back to 0.
                        long silence = lastStatusRequestTimeStamp - lastResponseMessageTimeStamp;
                        // The first tick comes one interval after start. With no response by
                        // then, it reports a timeout.
                        boolean noMessageSinceOpen = lastResponseMessageTimeStamp == 0;

                        if (silence > timeoutInterval || noMessageSinceOpen) {
                            // Runs on every tick while the condition holds, so the handler can be
                            // called repeatedly until a response arrives.
                            NetworkLinkTimeoutDetector.this.timeoutCallBack.timeOut();
                        }
                    }
                } catch (Exception e) {
                    // Catching here keeps the Timer thread alive, because an uncaught exception in
                    // a java.util.Timer task ends its thread and all later ticks.
                    Logger.getInstance().log(1, "Exception in timeout callback", e);
                }
            }
        };
    }

    public int getTimeoutInterval() {
        // Integer conversion truncates, so 2500 ms would be reported as 2.
        return (int) TimeUnit.SECONDS.convert(timeoutInterval,TimeUnit.MILLISECONDS);
    }

    /**
     * Set the timeout interval
     * 
     * @param timeout
     *            time in seconds
     */
    public void setTimeoutInterval(int timeout) {
        // The comparison in the running task uses the new value at once, but the tick period stays
        // the same until the next start.
        timeoutInterval = TimeUnit.MILLISECONDS.convert(timeout,TimeUnit.SECONDS);
    }

    /**
     * Start detector
     */
    public synchronized void start() {
        // Calling stop first cancels any running timer, so the null check below always passes and
        // a fresh timer is created.
        stop();
        isStopped = false;
        lastStatusRequestTimeStamp = 0;
        lastResponseMessageTimeStamp = 0;
        if (watchDogTimer == null) {
            watchDogTimer = new Timer("Watchdog timer");
            // The first check runs one interval after start; an interval of zero or less makes
            // scheduleAtFixedRate throw IllegalArgumentException.
            watchDogTimer.scheduleAtFixedRate(makeTimerTask(), timeoutInterval, timeoutInterval);
        }
    }

    /**
     * Stop detector. A detector stopped can be started again. After a start the
     * timer is reset.
     * 
     */
    public synchronized void stop() {
        isStopped = true;
        if (watchDogTimer != null) {
            // A cancelled Timer cannot be reused, which is why the field is cleared and start
            // builds a new one.
            watchDogTimer.cancel();
            watchDogTimer.purge();
        }
        watchDogTimer = null;
    }

    @Override
    public final void messageReceived(IProtocolMessage command) {
        if (!isStopped && command.getKind() == IProtocolMessage.Kind.RESPONSE) {
            lastResponseMessageTimeStamp = System.currentTimeMillis();
            // Moving the request stamp as well resets the measured silence to 0 until the next
            // request goes out.
            lastStatusRequestTimeStamp = lastResponseMessageTimeStamp;
        }
    }

    @Override
    public final void messageSent(IProtocolMessage command) {
        if (!isStopped && command.getKind() == IProtocolMessage.Kind.REQUEST) {
            lastStatusRequestTimeStamp = System.currentTimeMillis();
        }
    }

    /**
     * timeOut is called on the "Watchdog timer" thread, not on the thread that sends or receives
     * messages.
     */
    public interface LinkTimeoutHandler {
        void timeOut();
    }

}
