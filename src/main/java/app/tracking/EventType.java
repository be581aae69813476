/*
 * Tracking event kinds whose toString yields a stored name, e.g. "invitationAccept", not the
 * constant name.
 */
package app.tracking;

public enum EventType {
    CLICK("click"),
    INVITATION_ACCEPTED("invitationAccept");

    public String eventName;

    EventType(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return this.eventName;
    }
}
