package tv.calriza.launcher.girly_change;

/**
 * Base of the items placed on the desktop: their type and the cells they span.
 */
class ItemInfo {
    int itemType;
    int spanX;
    int spanY;
}
