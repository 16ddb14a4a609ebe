package pack;

import java.util.TimerTask;

/**
 * Timer task that starts the delivery daemon and reschedules itself
 */
public final class SMSMessengerClosure extends TimerTask {
// Reference to the main class instance
    public final SMSMessenger owner;

    /**
     * Each instance serves one timer run; run() schedules a new one.
     */
    public SMSMessengerClosure(SMSMessenger owner) {
        this.owner = owner;
    }

    /**
     * A TimerTask cannot be scheduled twice, so every tick schedules a fresh instance after the
     * interval.
     */
    public final void run() {
        System.out.println("Na zaciatku...");
        long dur = SMSMessenger.getInterval(owner);
//                    Verify state allows starting the daemon
        if (SMSMessenger.getState() != 6 && !SMSMessenger.isSending()) {
            System.out.println("start demon");
//                    Mark the daemon as started
            SMSMessenger.setSending(true);
//                    Start delivery daemon
            owner.startDaemon();
        }
//                    Create new task and schedule it
        SMSMessengerClosure ts = new SMSMessengerClosure(owner);
        SMSMessenger.getTimer().schedule(ts, dur);

        System.out.println("Cycling...");
    }
}
