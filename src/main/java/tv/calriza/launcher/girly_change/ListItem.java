/*
 * Plain holder pairing a bitmap icon with a text label, both public.
 */
package tv.calriza.launcher.girly_change;

import android.graphics.Bitmap;

public class ListItem {
   public ListItem(Bitmap icon, String text) {
	    this.icon = icon;
	    this.text = text;
	   }
	   public Bitmap icon;
	   public String text;
}
