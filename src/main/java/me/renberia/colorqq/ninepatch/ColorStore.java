/*
 * Colour helpers for keeping a colour readable against another and for storing a colour in a
 * binary selector file. Contrast work runs adjustContrastTo, which picks black or white through
 * isLight and getDarkness, then averages toward it with blendColors until colorDistance reaches a
 * threshold. Writing goes toArgbHex, then the template text with its placeholder replaced, then
 * hexToBytes and writeBytes under the base path. Reading runs the other way: readBytes and
 * bytesToHex give upper-case hex text, the colour is cut out between the same two marker strings
 * that surround the placeholder in the template, and it is re-encoded with toArgbHex.
 */
package me.renberia.colorqq.ninepatch;

import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ColorStore {

    // 二进制颜色选择器文件的模板，写入时只替换其中的颜色占位 66666666
    private static String hexTemplate = "030008005401000001001C008400000005000000000000000001000030000000000000000000000008000000120000003F0000004A0000000505636F6C6F72000707616E64726F6964002A2A687474703A2F2F736368656D61732E616E64726F69642E636F6D2F61706B2F7265732F616E64726F696400080873656C6563746F720004046974656D00000000800108000C000000A5010101000110001800000002000000FFFFFFFF0100000002000000020110002400000002000000FFFFFFFFFFFFFFFF03000000140014000000000000000000020110003800000003000000FFFFFFFFFFFFFFFF040000001400140001000000000000000200000000000000FFFFFFFF0800001C66666666030110001800000003000000FFFFFFFFFFFFFFFF04000000030110001800000002000000FFFFFFFFFFFFFFFF03000000010110001800000002000000FFFFFFFF0100000002000000";

    /**
     * 透明色的AA通道是0，这个算法会把透明色转成不透明色
     *
     * @param color
     * @param absolute 绝对亮度，传入需要比较的颜色
     * @return
     */
    public static int adjustContrast(int color, int absolute) {
        // A threshold of 100 is on colorDistance's weighted scale, where black against white is
        // 255.
        return adjustContrastTo(color, absolute, 100);
    }

    public static boolean isColorful(int color) {
        // Each channel is weighted before taking the max and min. Example: pure red weighs 76.2
        // against 0 for green and blue, a spread of 76, so it counts as colorful; black has a
        // spread of 0.
        double brightness = Math.max(Color.red(color) * 0.299, Math.max(Color.green(color) * 0.587, Color.blue(color) * 0.114));
        double gray = Math.min(Color.red(color) * 0.299, Math.min(Color.green(color) * 0.587, Color.blue(color) * 0.114));
        double brightDistance = Math.abs(brightness - gray);
        return brightDistance > 20; // 加权分量的最大值与最小值之差超过20
    }

    private static double getDarkness(int color) {
        //黑色返回1
        if (color == Color.BLACK) {
            return 1;
        }
        //白色和透明色返回0
        if (color == Color.WHITE || color == Color.TRANSPARENT) {
            return 0;
        } else {
            // Example: grey 128,128,128 gives 1 - 128/255 ≈ 0.498, just under 0.5, so isLight
            // treats it as light.
            return 1 - ((Color.red(color) * 0.299) + (Color.green(color) * 0.587) + (Color.blue(color) * 0.114)) / 255;
        }
    }

    /**
     * 计算两个颜色间的加权RGB距离
     * 黑色和白色之间返回255
     *
     * @param color1
     * @param color2
     * @return
     */
    public static double colorDistance(int color1, int color2) {
        // Example: black against white gives 255*(0.299+0.587+0.114) = 255.
        return Math.abs((Color.red(color1) - Color.red(color2)) * 0.299)
                + Math.abs((Color.green(color1) - Color.green(color2)) * 0.587)
                + Math.abs((Color.blue(color1) - Color.blue(color2)) * 0.114);
    }

    public static boolean isLight(int color) {
        return getDarkness(color) < 0.5;
    }

    private static byte[] readBytes(File file) {
        // Anything that is not a regular file, or a read error, gives null, which bytesToHex
        // passes on as null.
        if (file.isFile()) {
            try (FileInputStream input = new FileInputStream(file)) {
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                while (true) {
                    int n = input.read(buffer);
                    if (n == -1) {
                        break;
                    }
                    output.write(buffer, 0, n);
                }
                output.close();
                return output.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static int blendColors(int color1, int color2) {
        // Each channel is the integer mean, so each blend halves the gap to the other colour, and
        // Color.rgb always sets alpha to 0xFF.
        return Color.rgb((Color.red(color1) + Color.red(color2)) / 2, (Color.green(color1) + Color.green(color2)) / 2, (Color.blue(color1) + Color.blue(color2)) / 2);
    }

    /***
     * 把当前需要处理的颜色的亮度突破阈值，最多混合100次
     *
     * @param color
     * @param absolute
     * @param threshold
     * @return
     */
    public static int adjustContrastTo(int color, int absolute, int threshold) {
        int blendColor;
        int i = 0;

        // A light reference is pushed against black and a dark one against white, so the result
        // moves away from it.
        if (isLight(absolute)) {
            blendColor = Color.BLACK;
        } else {
            blendColor = Color.WHITE;
        }

        // Example: white against white with threshold 100 blends once toward black, to
        // 127,127,127, whose distance 128 ends the loop; a colour already far enough comes back
        // unchanged.
        while (colorDistance(color, absolute) < threshold) {
            if (i >= 100) {
                break;
            }
            color = blendColors(color, blendColor);
            i++;
        }

        return color;
    }

    // 按字节倒序（BBGGRRAA，小端）输出
    public static String toArgbHex(int color) {
        // The unsigned shift keeps the alpha byte from turning negative when its top bit is set.
        int a = (color & 0xff000000) >>> 24;
        int r = (color & 0xff0000) >> 16;
        int g = (color & 0xff00) >> 8;
        int b = color & 0xff;

        String aHex = Integer.toHexString(a).length() == 1 ? ("0" + Integer.toHexString(a)) : Integer.toHexString(a);
        String rHex = Integer.toHexString(r).length() == 1 ? ("0" + Integer.toHexString(r)) : Integer.toHexString(r);
        String gHex = Integer.toHexString(g).length() == 1 ? ("0" + Integer.toHexString(g)) : Integer.toHexString(g);
        String bHex = Integer.toHexString(b).length() == 1 ? ("0" + Integer.toHexString(b)) : Integer.toHexString(b);

        // Example: 0x80FF0000 gives "0000ff80" in lower case, which is why readColorFromFile
        // upper-cases its result.
        return bHex + gHex + rHex + aHex;
    }

    public static String readColorFromFile(File file) {
        byte[] bytes = readBytes(file);

        String hexString = bytesToHex(bytes);
        // A missing or unreadable file gives no bytes, and so no text to search.
        if (hexString == null) {
            return "读取失败";
        }

        int indexOfBackground = hexString.indexOf("0200000000000000FFFFFFFF0800001C");
        int indexOfColor = hexString.indexOf("03 01 10 00 18 00 00 00 03 00 00 00".replace(" ", ""));

        if (indexOfBackground == -1 || indexOfColor == -1) {
            return "读取失败";
        }
        // Only the hex text between the end of the first marker and the start of the second is
        // kept, which is where writeColorFile's template puts the colour.
        hexString = hexString.substring(indexOfBackground + "0200000000000000FFFFFFFF0800001C".length(), indexOfColor);
        if (hexString.length() == 8 || hexString.length() == 6) {
            // The stored text is in byte-reversed order, so parseColor reads it scrambled and
            // toArgbHex reverses it back. Example: stored "0000FF80" parses to 0x0000FF80 and
            // comes out as "80FF0000".
            int color = Color.parseColor("#" + hexString);
            hexString = toArgbHex(color).toUpperCase();
            return hexString;
        } else {
            return "读取失败";
        }
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(bytes.length);
        String temp;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops negative bytes from widening into eight hex digits; a single
            // digit such as "a" is padded to "0A".
            temp = Integer.toHexString(0xFF & bytes[i]);
            if (temp.length() < 2) {
                sb.append(0);
            }
            sb.append(temp.toUpperCase());
        }
        return sb.toString();
    }

    public static void writeColorFile(int color, String path) {
        String hexString = toArgbHex(color);
        // String.replace swaps every occurrence of the placeholder for the colour's byte-reversed
        // hex.
        hexString = hexTemplate.replace("66666666", hexString);

        byte[] bytes = hexToBytes(hexString);
        writeBytes(bytes, path);
    }

    /** Writes the colour file of that name into the colour folder. */
    public static void save(int color, String name) {
        // Stripping the base-path prefix leaves a relative path, which writeBytes puts back in
        // front when it builds the File.
        writeColorFile(color, PathUtils.getColorDirectory().substring(PathUtils.getBasePath().length()) + name);
    }

    private static void writeBytes(byte[] bytes, String path) {
        File f = new File(PathUtils.getBasePath() + path);
        try {
            // Any old file is removed before writing; any failure is only printed, so the caller
            // gets no sign of it.
            if (f.exists())
                f.delete();
            f.createNewFile();
            try (FileOutputStream op = new FileOutputStream(f)) {
                op.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] hexToBytes(String hexString) {
        if (hexString == null) {
            return null;
        }
        if (hexString.length() == 0) {
            return new byte[0];
        }
        // Each pair of hex digits becomes one byte; with an odd length the last digit is dropped,
        // so "0A1" gives only 0x0A.
        byte[] result = new byte[hexString.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hexString.substring(2 * i,
                    2 * i + 2), 16);
        }
        return result;
    }
}
