/*
 * Polls a terminal's server at a fixed interval and switches the terminal's automatic offline mode
 * from the result. The timeout and interval live in static fields and are validated both when
 * configured and when a check starts. A check starts only for a terminal that has settings and a
 * non-blank URL and is not in manual offline mode. One static HealthChecker is shared across
 * terminals, so starting a check replaces the previous one, and stop and query calls act on
 * whichever checker was started last. Outcomes reach the optional listener as callbacks or
 * CoreError values.
 */
package com.elvevo.core.admin;

import com.elvevo.core.admin.rest.RestConnector;
import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.LogLevel;

import java.util.Timer;
import java.util.TimerTask;

public class TerminalHealth {
    /**
     * Current values in milliseconds; they start at the minimums, so the default configuration
     * passes validation.
     */
    private static int CHECKER_TIMEOUT = 5000;
    private static int CHECKER_INTERVAL = 10000;

    private static int MINIMUM_CHECKER_TIMEOUT = 5000;
    private static int MINIMUM_CHECKER_INTERVAL = 10000;

    /**
     * The only checker; it belongs to the terminal passed to the last successful start.
     */
    private static HealthChecker checker;

    /**
     * Configures the terminal health checker
     *
     * @param timeoutMillis Timeout in milliseconds to wait for the server to respond
     *
     * @param intervalMillis Interval in milliseconds to do the checking process
     *
     * @return boolean True set successfully
     *                 False the values were rejected
     */

    public static boolean configureTerminalHealthChecker(int timeoutMillis, int intervalMillis){
        // The interval must be strictly above the timeout, the interval at least 10000 and the
        // timeout at least 5000; (5000, 10000) is accepted, (8000, 8000) fails because the
        // interval is not greater, and (4000, 20000) fails on the timeout, leaving the earlier
        // values in place.
        if(intervalMillis > timeoutMillis && intervalMillis >= MINIMUM_CHECKER_INTERVAL && timeoutMillis >= MINIMUM_CHECKER_TIMEOUT) {
            CHECKER_INTERVAL = intervalMillis;
            CHECKER_TIMEOUT = timeoutMillis;
            AdminLogger.getInstance().log(
                    "Terminal Health Checker was configured with timeout: " + timeoutMillis + " and interval: " + intervalMillis, LogLevel.LEVEL_INFO
            );
            return true;
        }else{
            return false;
        }
    }

    /**
     * Starts checking the server health every X milliseconds. It will skip starting if there's no terminal connection
     * settings set
     *
     * @return Nothing.
     */
    public static void startTerminalHealthCheck(TerminalBase terminal, TerminalBase.TerminalHealthListener listener){
        if(CHECKER_INTERVAL > CHECKER_TIMEOUT && CHECKER_INTERVAL >= MINIMUM_CHECKER_INTERVAL && CHECKER_TIMEOUT >= MINIMUM_CHECKER_TIMEOUT) {
            if (isTerminalValid(terminal)) {
                if(!terminal.getOfflineMode()) {
                    // Overwrites the shared reference. An earlier checker is stopped first, since
                    // only the latest one can be stopped or queried through this class.
                    if (checker != null && checker.running) {
                        checker.stop();
                    }
                    // The URL is captured now, and the checker stops itself once the terminal's
                    // URL no longer equals it.
                    checker = new HealthChecker(terminal.getTerminalUrl(), terminal);
                    checker.start(CHECKER_TIMEOUT, CHECKER_INTERVAL);
                    AdminLogger.getInstance().log("Started checking terminal ", LogLevel.LEVEL_INFO);

                    if(listener != null) {
                        listener.onHealthCheckStarted();
                    }
                }else{
                    AdminLogger.getInstance().log(
                            "Terminal was manually set to offline mode. Please turn the offline mode off and try again.",
                            LogLevel.LEVEL_INFO
                    );

                    if(listener != null) {
                        listener.onError(
                                CoreError.CHECKER_NOT_STARTED_OR_TERMINAL_MANUALLY_SET_TO_OFFLINE
                        );
                    }
                }
            }else{
                AdminLogger.getInstance().log("Terminal settings missing.", LogLevel.LEVEL_INFO);
                if(listener != null) {
                    listener.onError(
                            CoreError.SETTINGS_MISSING
                    );
                }
            }
        }else{
            AdminLogger.getInstance().log(
                    "Terminal Health Checker has wrong configuration. Please check its timeout/terminal and " +
                            "try again.",
                    LogLevel.LEVEL_INFO);
            if(listener != null) {
                listener.onError(
                        CoreError.INCORRECT_CHECKER_TIMEOUT_OR_INTERVAL
                );
            }
        }

    }


    /**
     * Stops the server health check
     *
     * @param terminal Terminal whose checker is stopped
     *
     * @param listener Notified of the result, may be null
     *
     * @return Nothing.
     */
    public static void stopTerminalHealthCheck(TerminalBase terminal, TerminalBase.TerminalHealthListener listener){
        if (isTerminalValid(terminal)) {
            // A null checker passes this test but skips the inner block, so stopping before any
            // start does nothing and does not call the listener; an already stopped checker gives
            // CHECKER_NOT_STARTED_OR_TERMINAL_MANUALLY_SET_TO_OFFLINE.
            if(checker == null || checker.running) {
                if(checker != null) {
                    checker.stop();
                    AdminLogger.getInstance().log("Stopped checking terminal ", LogLevel.LEVEL_INFO);
                    if(listener != null) {
                        listener.onHealthCheckStopped();
                    }
                }
            }else{
                AdminLogger.getInstance().log("Terminal Health Checker not started ", LogLevel.LEVEL_INFO);
                if(listener != null) {
                    listener.onError(
                            CoreError.CHECKER_NOT_STARTED_OR_TERMINAL_MANUALLY_SET_TO_OFFLINE
                    );
                }
            }
        }else{
            if(listener != null) {
                listener.onError(
                        CoreError.SETTINGS_MISSING
                );
            }
        }
    }

    /**
     * The terminal is only validated; the answer is about the shared checker, whichever terminal
     * it was started for.
     */
    public static boolean isTerminalBeingChecked(TerminalBase terminal) {
        if (isTerminalValid(terminal)) {
            if(checker != null && checker.running) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only a true flag has an effect, stopping a running checker; a false flag does not restart
     * checking, and the result only reports whether the terminal is valid.
     */
    static boolean applyOfflineMode(TerminalBase terminal, boolean terminalOfflineModeFlag) {
        if (isTerminalValid(terminal)) {
            if(terminalOfflineModeFlag) {
                AdminLogger.getInstance().log("Terminal manually set to offline mode", LogLevel.LEVEL_INFO);
                if (checker != null && checker.running) {
                    stopTerminalHealthCheck(terminal, null);
                }
                AdminLogger.getInstance().log("The health check for the terminal has stopped.", LogLevel.LEVEL_INFO);
            }

            return true;
        }else{
            return false;
        }
    }


    static final class HealthChecker {

        private Timer timer;

        /**
         * True from start until the timer is cancelled; the static methods read it to tell a
         * running checker from a stopped one.
         */
        boolean running;

        String url;

        public TerminalBase terminal;


        /**
         * The constructor of the health checker
         *
         * @param url Endpoint to check the response
         *
         * @return Nothing.
         */
        HealthChecker(String url, TerminalBase terminal) {
            this.terminal = terminal;
            this.url = url;
        }

        /**
         * Initialises the checker timer
         *
         * @param timeout Milliseconds to wait for the server to respond
         *
         * @param interval Milliseconds to do the checking process
         *
         * @return Nothing.
         */
        final void start(int timeout, int interval){
            this.running = true;
            AdminLogger.getInstance().log("Terminal Health Checker started successfully. Timeout: " + timeout + " and interval: " + interval, LogLevel.LEVEL_INFO);
            // new Timer() runs tasks on a non-daemon thread, which keeps the JVM alive until the
            // checker is stopped.
            this.timer = new Timer();

            // Runs at once with delay 0 and then every interval milliseconds on the timer's single
            // thread; a run longer than the interval delays the next one rather than overlapping
            // it.
            this.timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    boolean healthCheckResponse = RestConnector.healthCheck(url, timeout);
                    if (!terminal.getTerminalUrl().equals(url)){
                        AdminLogger.getInstance().log("Terminal changed its URL. Stopping.", LogLevel.LEVEL_INFO);
                        // Cancelling from inside the task ends the timer after this run, and the
                        // offline flag is not updated for the old URL.
                        cancelTimer();
                        return;
                    }

                    // Each run overwrites the automatic offline flag, so one successful response
                    // brings the terminal back online.
                    if (!healthCheckResponse) {
                        terminal.setAutomaticOfflineMode(true);
                        AdminLogger.getInstance().log("Server " + url + " is not responding. Terminal" +
                                "  was automatically set to offline mode",LogLevel.LEVEL_INFO);
                    } else {
                        terminal.setAutomaticOfflineMode(false);
                        AdminLogger.getInstance().log("Terminal is online", LogLevel.LEVEL_INFO);
                    }
                }
            }, 0, interval);
        }


        /**
         * Stops/Cancels the checker timer by calling the internal method
         *
         * @return Nothing.
         */
        final void stop(){
            this.cancelTimer();
        }

        /**
         * Stops/Cancels the checker timer
         *
         * @return Nothing.
         */
        final synchronized void cancelTimer() {
            running = false;
            if (timer != null) {
                timer.cancel();
            }
            this.timer = null;
        }

    }

    private static boolean isTerminalValid(TerminalBase terminal) {
        if (terminal.getSettings() == null) {
            AdminLogger.getInstance().log("Terminal not valid - Retrieve terminal settings and try again", LogLevel.LEVEL_INFO);
            return false;
        }

        // A URL made only of whitespace counts as missing.
        if (terminal.getTerminalUrl() == null || terminal.getTerminalUrl().trim().equals("")) {
            AdminLogger.getInstance().log("Terminal not valid - Check terminal URL and try again", LogLevel.LEVEL_INFO);
            return false;
        }
        return true;
    }
}
