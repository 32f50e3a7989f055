/*
 * Carries a passcode and an enabled flag in public, mutable fields; the constructor takes enabled
 * first.
 */
package xyz.bribeto.note.event;

public class PasscodeEvent {

    public String passcode;
    public boolean enabled;

    public PasscodeEvent(boolean enabled, String passcode) {
        this.passcode = passcode;
        this.enabled = enabled;
    }
}
