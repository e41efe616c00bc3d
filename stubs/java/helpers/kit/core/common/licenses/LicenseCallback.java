package helpers.kit.core.common.licenses;

/**
 * Stand-in for the licence check's callback: told once whether the install is licensed.
 */
public interface LicenseCallback {

    void onLicenseChecked(boolean licensed);
}
