/*
 * A two-call contract: isNeedExcecute reports whether work is due, and excecute starts it.
 */
package tv.calriza.launcher.girly_change.api;

public interface KisekaeApi {
	public void excecute();
	public boolean isNeedExcecute();
}
