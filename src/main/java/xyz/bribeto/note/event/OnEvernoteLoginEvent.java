/*
 * Carries a single login flag, set once and read through isLoggedIn.
 */
package xyz.bribeto.note.event;

public class OnEvernoteLoginEvent {

    boolean loggedIn;

    public OnEvernoteLoginEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
