// Stand-in for the app's backend (README): the pictures it serves and the graphic code it draws.
package com.lp.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

/**
 * Pictures of the stand-in backend (see StubServer): every image it names is a small PNG of one
 * colour picked from the name; uploaded pictures are kept as sent; the graphic code is drawn as
 * seven-segment digits (no fonts needed in a headless JVM).
 */
final class Images {
    private static final Map<String, byte[]> cache = new HashMap<>();
    private static final Random random = new Random();

    private Images() {
    }

    /** A generated PNG for a name, or the bytes uploaded under it. */
    static synchronized byte[] get(String name) {
        byte[] bytes = cache.get(name);
        if (bytes == null) {
            int h = name.hashCode();
            // keep colours mid-bright so pictures differ yet stay readable behind text
            Color c = new Color(60 + ((h >>> 16) & 0x7f) + 40, 60 + ((h >>> 8) & 0x7f), 60 + (h & 0x7f) + 30);
            BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(c);
            g.fillRect(0, 0, 160, 120);
            g.setColor(c.brighter());
            g.fillRect(0, 90, 160, 30);
            g.dispose();
            bytes = png(img);
            cache.put(name, bytes);
        }
        return bytes;
    }

    /** Keeps an uploaded picture so it is served at /img/<name>.png. */
    static synchronized void put(String name, byte[] bytes) {
        cache.put(name, bytes);
    }

    // segments a,b,c,d,e,f,g of the digits 0-9
    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

    /** The graphic code: the digits in segments on a light ground with a few noise lines. */
    static byte[] code(String digits) {
        int w = 120, h = 44;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(238, 242, 246));
        g.fillRect(0, 0, w, h);
        synchronized (random) {
            for (int i = 0; i < 6; i++) {
                g.setColor(new Color(150 + random.nextInt(90), 150 + random.nextInt(90), 150 + random.nextInt(90)));
                g.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h));
            }
            for (int i = 0; i < digits.length(); i++) {
                int d = digits.charAt(i) - '0';
                if (d < 0 || d > 9) continue;
                g.setColor(new Color(20 + random.nextInt(80), 40 + random.nextInt(80), 90 + random.nextInt(100)));
                int x = 12 + i * 27 + random.nextInt(4), y = 7 + random.nextInt(4);
                drawDigit(g, SEGMENTS[d], x, y, 16, 28, 4);
            }
        }
        g.dispose();
        return png(img);
    }

    private static void drawDigit(Graphics2D g, int seg, int x, int y, int w, int h, int t) {
        int half = h / 2;
        if ((seg & 0x01) != 0) g.fillRect(x, y, w, t);                       // a
        if ((seg & 0x02) != 0) g.fillRect(x + w - t, y, t, half);            // b
        if ((seg & 0x04) != 0) g.fillRect(x + w - t, y + half, t, half);     // c
        if ((seg & 0x08) != 0) g.fillRect(x, y + h - t, w, t);               // d
        if ((seg & 0x10) != 0) g.fillRect(x, y + half, t, half);             // e
        if ((seg & 0x20) != 0) g.fillRect(x, y, t, half);                    // f
        if ((seg & 0x40) != 0) g.fillRect(x, y + half - t / 2, w, t);        // g
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
