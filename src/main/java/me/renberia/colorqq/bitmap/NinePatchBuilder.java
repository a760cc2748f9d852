package me.renberia.colorqq.bitmap;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Writes a bitmap as a compiled nine-patch PNG: the PNG carries an npTc chunk, so the platform
 * decodes it with a nine-patch chunk. The chunk is either given (setPatch) or worked out from the
 * pixels (process).
 */
public class NinePatchBuilder {

    /**
     * Written into each of the nine colour slots that process fills.
     */
    private static final int NO_COLOR = 0x00000001;

    private Bitmap bitmap;
    private final boolean contentPadding;
    private int[] xDivs = new int[0];
    private int[] yDivs = new int[0];
    private int[] padding = new int[4];
    private int[] colors = new int[0];

    /**
     * @param contentPadding true: the content sits inside the stretchable area (the padding is the
     *                       margin around it); false: no padding
     */
    public NinePatchBuilder(Bitmap bitmap, boolean contentPadding) {
        this.bitmap = bitmap;
        this.contentPadding = contentPadding;
    }

    /**
     * Stretches the longest run of identical columns and the longest run of identical rows, so
     * that the edges and corners keep their shape.
     */
    public void process() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each holds exactly one [start, end) pair, which the padding below indexes as [0] and
        // [1].
        xDivs = longestRun(pixels, width, height, true);
        yDivs = longestRun(pixels, width, height, false);
        // Order is left, right, top, bottom. E.g. width 40 with columns 10..30 stretching gives
        // left 10 and right 10.
        padding = contentPadding
                ? new int[]{xDivs[0], width - xDivs[1], yDivs[0], height - yDivs[1]}
                : new int[4];
        // One stretch pair in each direction splits the image into 3 x 3 regions, hence nine
        // slots.
        colors = new int[9];
        Arrays.fill(colors, NO_COLOR);
    }

    /** [start, end) of the longest run of equal columns (or rows). */
    private static int[] longestRun(int[] pixels, int width, int height, boolean columns) {
        int count = columns ? width : height;
        // If no two neighbouring lines match, no run beats length 1 and the middle line is used.
        // E.g. count 9 gives [4, 5). On equal lengths the earlier run wins.
        int bestStart = count / 2, bestLength = 1, start = 0;
        // i runs up to count so that the last run is also closed and compared. E.g. columns A A B
        // B B give runs [0, 2) and [2, 5), and the result is [2, 5).
        for (int i = 1; i <= count; i++) {
            if (i < count && sameLine(pixels, width, height, columns, i - 1, i))
                continue;
            if (i - start > bestLength) {
                bestStart = start;
                bestLength = i - start;
            }
            start = i;
        }
        return new int[]{bestStart, bestStart + bestLength};
    }

    private static boolean sameLine(int[] pixels, int width, int height, boolean columns, int a, int b) {
        int length = columns ? height : width;
        for (int j = 0; j < length; j++) {
            // Pixels are row-major: (x, y) sits at y * width + x.
            int pa = columns ? pixels[j * width + a] : pixels[a * width + j];
            int pb = columns ? pixels[j * width + b] : pixels[b * width + j];
            if (pa != pb)
                return false;
        }
        return true;
    }

    /** Takes the bitmap and a chunk as Bitmap.getNinePatchChunk() gives it. */
    public void setPatch(Bitmap bitmap, byte[] chunk) {
        this.bitmap = bitmap;
        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
        // Byte 0 is skipped. Bytes 1 to 3 give the counts of x divs, y divs and colours.
        xDivs = new int[chunk[1]];
        yDivs = new int[chunk[2]];
        colors = new int[chunk[3]];
        // Padding starts at offset 12 as left, right, top, bottom. Divs and colours start at 32,
        // all read in native order.
        buffer.position(12);
        padding = new int[]{buffer.getInt(), buffer.getInt(), buffer.getInt(), buffer.getInt()};
        buffer.position(32);
        for (int i = 0; i < xDivs.length; i++)
            xDivs[i] = buffer.getInt();
        for (int i = 0; i < yDivs.length; i++)
            yDivs[i] = buffer.getInt();
        for (int i = 0; i < colors.length; i++)
            colors[i] = buffer.getInt();
    }

    /** Writes the nine-patch PNG, scaled by the given factor. */
    public void save(File file, int scale) throws IOException {
        // Scale 1 skips the copy. Any other factor multiplies the size, padding and divs alike.
        Bitmap scaled = scale == 1 ? bitmap
                : Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() * scale, true);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = png.toByteArray();
        // The chunk goes right after the signature (8 bytes) and IHDR (25 bytes), before IDAT.
        FileOutputStream output = new FileOutputStream(file);
        output.write(bytes, 0, 33);
        output.write(pngChunk("npTc", chunk(scale)));
        output.write(bytes, 33, bytes.length - 33);
        output.close();
    }

    /** The chunk as a file holds it: offsets in device order, the values in network order. */
    private byte[] chunk(int scale) {
        // 32 header bytes, then 4 per value. E.g. 2 x divs, 2 y divs and 9 colours give 32 + 52 =
        // 84 bytes.
        int size = 32 + 4 * (xDivs.length + yDivs.length + colors.length);
        ByteBuffer device = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
        // Bytes 4 and 8 hold where the x divs (always 32) and the y divs start.
        device.put((byte) 0).put((byte) xDivs.length).put((byte) yDivs.length).put((byte) colors.length);
        device.putInt(32).putInt(32 + 4 * xDivs.length);
        // Both views write one array, each at its own position. The network view starts at 12,
        // past the counts and offsets.
        ByteBuffer network = ByteBuffer.wrap(device.array()).order(ByteOrder.BIG_ENDIAN);
        network.position(12);
        for (int p : padding)
            network.putInt(p * scale);
        // Where the colours start. E.g. 2 x divs and 2 y divs give 48.
        device.position(28);
        device.putInt(32 + 4 * (xDivs.length + yDivs.length));
        network.position(32);
        for (int x : xDivs)
            network.putInt(x * scale);
        for (int y : yDivs)
            network.putInt(y * scale);
        // Colours are written unscaled.
        for (int c : colors)
            network.putInt(c);
        return device.array();
    }

    private static byte[] pngChunk(String type, byte[] data) {
        // Length (4), type (4), data, CRC (4).
        ByteBuffer buffer = ByteBuffer.allocate(12 + data.length);
        buffer.putInt(data.length).put(type.getBytes()).put(data);
        CRC32 crc = new CRC32();
        // The CRC covers type and data but not the length field, as PNG requires.
        crc.update(buffer.array(), 4, 4 + data.length);
        // getValue is an unsigned 32-bit value in a long. The cast keeps the low 32 bits the chunk
        // stores.
        buffer.putInt((int) crc.getValue());
        return buffer.array();
    }
}
