package it.partytrack.sdk.a;

/** Stand-in for the install-tracking SDK's purchase event. */
public final class j {
    final String item;
    final int price;
    final String currency;

    public j(String item, int price, String currency) {
        this.item = item;
        this.price = price;
        this.currency = currency;
    }
}
