/*
 * An eagerly created process-wide holder for one int. mode reads 0 until setMode is called, and
 * nothing here limits it to the three listed values.
 */
package wallboard.core.app.base.common.settings;

/**
 * How the navigation header shows: 0 the normal header, 1 a 16:9 image, 2 none. Set at start from
 * the integer resource navigation_header_mode.
 */
public class HeaderSettings {

    private static final HeaderSettings instance = new HeaderSettings();
    private int mode;

    public static HeaderSettings getInstance() {
        return instance;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
