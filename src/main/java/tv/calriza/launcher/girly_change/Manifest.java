/*
 * Permission name constants: two under this app's own package for reading and writing settings,
 * and two for installing and uninstalling shortcuts.
 */
package tv.calriza.launcher.girly_change;

public final class Manifest {
    public static final class permission {
    	public static final String READ_SETTINGS="tv.calriza.launcher.girly_change.permission.READ_SETTINGS";
    	public static final String WRITE_SETTINGS="tv.calriza.launcher.girly_change.permission.WRITE_SETTINGS";
        public static final String INSTALL_SHORTCUT="com.android.launcher.permission.INSTALL_SHORTCUT";
        public static final String UNINSTALL_SHORTCUT="com.android.launcher.permission.UNINSTALL_SHORTCUT";
    }
    
}
