/*
 * Supplies the billing licence key through one static method.
 */
package wallboard.core.app.billing;

/**
 * The store's licence key for billing. None is made here: it is empty.
 */
public class BillingConfig {

    public static String getLicenseKey() {
        return "";
    }
}
