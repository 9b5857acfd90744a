// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.configuration.rendering;

/**
 * Options for rendering a page. {@code region(x, y, width, height)}: the whole page is scaled to width x height
 * pixels and placed at (x, y) in the bitmap (negative values move the wanted part into the bitmap).
 */
public final class PageRenderConfiguration {
    public final boolean hasRegion;
    public final int regionX, regionY, regionWidth, regionHeight;

    private PageRenderConfiguration(Builder b) {
        hasRegion = b.hasRegion;
        regionX = b.x;
        regionY = b.y;
        regionWidth = b.width;
        regionHeight = b.height;
    }

    public static final class Builder {
        private boolean hasRegion;
        private int x, y, width, height;

        public Builder region(int x, int y, int width, int height) {
            this.hasRegion = true;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public PageRenderConfiguration build() {
            return new PageRenderConfiguration(this);
        }
    }
}
