package helpers.kit.core.common.permissions;

/**
 * Stand-in for the Android helper library's permission request codes.
 */
public class PermissionCode {

    public static final int STORAGE = 1;
}
