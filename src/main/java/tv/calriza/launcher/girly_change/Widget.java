/*
 * ItemInfo subtype with a layout resource; makeSearch yields a 4 by 1 search item of type 1001.
 */
package tv.calriza.launcher.girly_change;

class Widget extends ItemInfo {
    
    int layoutResource;

    static Widget makeSearch() {
        Widget w = new Widget();
        // search widget item type
        w.itemType = 1001;
        w.spanX = 4;
        w.spanY = 1;
        w.layoutResource = R.layout.widget_search;
        return w;
    }
}
