/*
 * Fluent holder of the activity's settings; the two setters return this, so calls chain as in
 * MainActivity. The key and salt have no setter here, so they keep their initial values.
 */
package live.wallpaper.livewall.wallpaper.board.activities.configurations;

/**
 * The main activity's configuration: whether the licence is checked, with which key and salt, and
 * the donation products.
 */
public class ActivityConfiguration {

    private boolean licenseCheckerEnabled;
    private String licenseKey = "";
    private byte[] licenseSalt = new byte[0];
    /**
     * Starts as an empty array rather than null; setDonationProductIds stores the array it is
     * given, not a copy.
     */
    private String[] donationProductIds = new String[0];

    public ActivityConfiguration setLicenseCheckerEnabled(boolean enabled) {
        licenseCheckerEnabled = enabled;
        return this;
    }

    public ActivityConfiguration setDonationProductIds(String[] donationProductIds) {
        this.donationProductIds = donationProductIds;
        return this;
    }

    public boolean isLicenseCheckerEnabled() {
        return licenseCheckerEnabled;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public byte[] getLicenseSalt() {
        return licenseSalt;
    }

    public String[] getDonationProductIds() {
        return donationProductIds;
    }
}
