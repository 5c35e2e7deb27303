package com.quatavo.livinginventory.media;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public final class Overlay {

    private Overlay() {
    }

    /**
     * Scales the frame to cover a new w×h ARGB image, keeping its aspect ratio and centring it; the overflow is
     * cropped. A 100×100 frame into 352×332 is drawn 352×352 at y -10.
     */
    public static BufferedImage composeImage(BufferedImage frame, int w, int h) {
        double scale = Math.max(w / (double) frame.getWidth(), h / (double) frame.getHeight());
        int sw = (int) Math.ceil(frame.getWidth() * scale);
        int sh = (int) Math.ceil(frame.getHeight() * scale);
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(frame, (w - sw) / 2, (h - sh) / 2, sw, sh, null);
        g.dispose();
        return out;
    }
}
