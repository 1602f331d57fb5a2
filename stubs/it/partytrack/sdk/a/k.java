package it.partytrack.sdk.a;

/**
 * Stand-in for the install-tracking SDK's sender thread: records the start, a purchase or a
 * custom event with the app's settings in d.sent.
 */
public final class k extends Thread {
    private final String event;

    public k() {
        event = "start";
    }

    public k(j purchase) {
        event = "purchase " + purchase.item + " " + purchase.price + " " + purchase.currency;
    }

    public k(int eventId) {
        event = "event " + eventId;
    }

    @Override
    public void run() {
        d.sent.add(d.a + "/" + d.b + " " + event);
    }
}
