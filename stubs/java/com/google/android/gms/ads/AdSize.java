// Stands in for Google Mobile Ads' AdSize.
package com.google.android.gms.ads;

public final class AdSize {
    /** Full width; -1 and -2 are the SDK's full-width and auto-height markers. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
