// Part of the stand-in for the app's web services: the images the contents name (URLImage), drawn at the size asked.
package stubs.backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * GET /images/{width}x{height}/{name}.png: a PNG of that size in a colour drawn from the name
 * (the app fills {resolutionXY} with the size it wants). 404 for a size it cannot read.
 */
final class ImageHandler extends Handler {

    private static final int MAX_SIDE = 2048;

    ImageHandler(BackendServer backend) {
        super(backend);
    }

    @Override
    String path() {
        return "/images";
    }

    @Override
    void serve(Request request) throws IOException {
        String size = request.segment(0);
        String name = request.segment(1);
        int[] wh = size == null ? null : parseSize(size);
        if (wh == null || name == null || request.segments.size() > 2) {
            request.error(404, "Page introuvable", "No image at this address");
            return;
        }
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        BufferedImage image = new BufferedImage(wh[0], wh[1], BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.7f);
        for (int y = 0; y < wh[1]; y++) {
            for (int x = 0; x < wh[0]; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        request.send(200, "image/png", png.toByteArray());
    }

    /** "500x282" gives {500, 282}; null when not two sides in 1..MAX_SIDE. */
    static int[] parseSize(String size) {
        String[] parts = size.split("x");
        if (parts.length != 2) {
            return null;
        }
        try {
            int width = Integer.parseInt(parts[0]);
            int height = Integer.parseInt(parts[1]);
            return width > 0 && height > 0 && width <= MAX_SIDE && height <= MAX_SIDE ? new int[]{width, height} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
