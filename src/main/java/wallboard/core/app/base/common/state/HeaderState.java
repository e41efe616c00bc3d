/*
 * One static field, null until the first fetch sets it and reused by every later fetch.
 */
package wallboard.core.app.base.common.state;

/**
 * The resource server's catalogue url now in use; set from remote config "res_server" when the
 * catalogue is first fetched.
 */
public class HeaderState {

    public static String currentUrl;
}
