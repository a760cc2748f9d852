/*
 * Turns LRC-style lyric text, read as UTF-8, into LrcLine entries sorted by start time. Each input
 * line goes through parseLine, which gives one entry per leading time tag, so a line that carries
 * several tags appears several times with the same text. parseFile and parseStream drive this for
 * whole inputs; mergeLrc then joins a second file's text onto entries whose times match exactly.
 * parseText wraps plain text as a single entry at time 0, and formatTime turns milliseconds back
 * into "mm:ss" for display. Failures are printed and give null or a partial list rather than
 * throwing.
 */
package me.renberia.colorqq.music.widget.lrcView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcParser {

    /*
     * 将某一行的歌词转换成LrcLine对象用于显示和排序，一行可带多个时间标签
     */
    private static List<LrcLine> parseLine(String line) {
        // Blank lines and lines that do not match give null, which parseStream skips.
        if (line.trim().isEmpty())
            return null;

        List<LrcLine> result = new ArrayList<>();

        String regex = "((\\[\\d\\d:\\d\\d\\.\\d{2,3}\\])+)(.+)";// 整行歌词的正则表达式
        Pattern pat = Pattern.compile(regex);// 编译正则表达式
        Matcher mat = pat.matcher(line);// 创建给定输入与此模式匹配的匹配器

        // The whole line must match: one or more tags of two-digit minutes, two-digit seconds and
        // two or three fraction digits, then at least one character of text, so tag-only lines and
        // tags such as "[ar:...]" are dropped.
        if (!mat.matches()) {
            return null;
        }

        // group 1 为该行所有的时间标签，group 3 为歌词文本
        String times = mat.group(1);
        String text = mat.group(3);

        String regex_time = "\\[(\\d\\d):(\\d\\d)\\.(\\d{2,3})\\]";// 时间标签的正则表达式
        pat = Pattern.compile(regex_time);// 编译正则表达式
        mat = pat.matcher(times);// 创建给定输入与此模式匹配的匹配器

        // Example: "[01:02.50][01:10.123]Hello" gives two entries, 62500 ms and 70123 ms, both
        // with the text "Hello".
        while (mat.find()) {

            String minute = mat.group(1);
            String second = mat.group(2);
            String millisecond = mat.group(3);

            LrcLine line1 = new LrcLine();

            // 创建Lrc对象

            if (text == null || text.length() == 0) {
                continue;
            }

            // 两位小数为百分之一秒，三位小数为毫秒
            long fraction = Long.parseLong(millisecond);
            if (millisecond.length() == 2) {
                fraction *= 10;
            }
            // For "[01:02.50]": 1*60000 + 2*1000 + 50*10 = 62500 ms.
            line1.setTime(Long.parseLong(minute) * 60 * 1000 + Long.parseLong(second) * 1000 + fraction);
            line1.setText(text);

            result.add(line1);// 加入结果

        }

        return result;
    }

    /**
     * 转换整型数值
     *
     * @param n 分钟/秒/毫秒
     * @return 2位数表示方式
     */
    private static String padTwoDigits(int n) {
        // Example: 5 gives "05", 42 stays "42", and 123 stays "123" with no truncation.
        return n < 10 ? "0" + n : n + "";
    }

    public static String formatTime(long milliseconds) {
        // Example: 125000 ms gives min 2 and sec 5, so "02:05"; minutes are not wrapped, so 100
        // minutes prints as "100".
        int min = (int) (milliseconds / (1000 * 60));// 分钟
        int sec = (int) (milliseconds / 1000 % 60);// 秒
        return padTwoDigits(min) + ":" + padTwoDigits(sec);
    }

    /**
     * The stream opened here is closed by parseStream; a missing file gives null, which callers
     * must check.
     */
    public static List<LrcLine> parseFile(File f) {
        try {
            InputStream is = new FileInputStream(f);
            return LrcParser.parseStream(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将两个歌词文件合并，时间相同的行用换行拼接到第一个文件的歌词中
     *
     * @param file1
     * @param file2
     * @return
     */
    public static List<LrcLine> mergeLrc(File file1, File file2) {
        List<LrcLine> l1 = parseFile(file1);
        List<LrcLine> l2 = parseFile(file2);
        // A lyric file that cannot be opened gives null, as parseFile does; a translation that
        // cannot be opened leaves the lyrics as they are.
        if (l1 == null || l2 == null) {
            return l1;
        }
        // Each l1 entry takes only the first l2 entry with an equal time, because of the break; l1
        // entries are changed in place and l2 is only read.
        for (int i = 0; i < l1.size(); i++) {
            LrcLine ll1 = l1.get(i);
            for (int j = 0; j < l2.size(); j++) {
                LrcLine ll2 = l2.get(j);
                if (ll1.getTime() == ll2.getTime()) {
                    // Example: l1 "Hello" at 62500 and l2 "你好" at 62500 become "Hello\n你好".
                    ll1.setText(ll1.getText() + "\n" + ll2.getText());
                    l1.remove(i);
                    l1.add(i, ll1);
                    break;
                }
            }
        }
        return l1;
    }

    /**
     * 解析输入流，返回Lrc对象List
     *
     * @param is
     * @return
     */
    @SuppressWarnings("resource")
    public static List<LrcLine> parseStream(InputStream is) {
        List<LrcLine> lrcLines = new ArrayList<>();
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            isr = new InputStreamReader(is, "utf-8");
            br = new BufferedReader(isr);
            String temp = "";
            // 读取歌词文件的每一行
            while ((temp = br.readLine()) != null) {
                // 每一行生成LrcLine对象
                List<LrcLine> ll = parseLine(temp);
                if (ll == null || ll.size() == 0) {
                    continue;
                }
                lrcLines.addAll(ll);// 将这些对象放入到一个存放歌词页面对象的集合
            }
            // 将歌词页面对象集合进行排序
            sortByTime(lrcLines);

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing either reader also closes the given stream, so the caller must not reuse
                // it.
                if (isr != null)
                    isr.close();
                if (br != null)
                    br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Never null: an encoding or read failure gives an empty or partial list.
        return lrcLines;
    }

    /**
     * 将text文本转为Lrc
     *
     * @param text
     * @return
     */
    public static List<LrcLine> parseText(String text) {
        // The whole text becomes one entry at time 0, so it shows from the start and never scrolls
        // by time.
        LrcLine line = new LrcLine();
        // 创建Lrc对象
        line.setTime(0);
        line.setText(text);
        List<LrcLine> lrcLines = new ArrayList<>();
        lrcLines.add(line);// 将这些对象放入到一个存放歌词页面对象的集合
        return lrcLines;

    }

    /**
     * 按时间进行排序
     *
     * @param lrcLines
     */
    private static void sortByTime(List<LrcLine> lrcLines) {
        // Collections.sort is stable, so entries with equal times keep the order they were read
        // in.
        Collections.sort(lrcLines, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                LrcLine o1 = (LrcLine) lhs;
                LrcLine o2 = (LrcLine) rhs;
                return compareByTime(o1, o2);
            }

            public int compareByTime(LrcLine lhs, LrcLine rhs) {

                LrcLine o1 = (LrcLine) lhs;
                LrcLine o2 = (LrcLine) rhs;

                return (int) (o1.getTime() - o2.getTime());
            }
        });

    }
}
