// Stand-in for the app store's billing service (not available here): a purchase answers unpaid
// unless a test sets paid.
package standin;

import java.util.ArrayList;

public class Billing {
    public static boolean paid;
    public static final ArrayList<String> requests = new ArrayList<>();

    /** Asks to buy the product; true when it is paid. */
    public static boolean purchase(String product) {
        requests.add(product);
        return paid;
    }
}
