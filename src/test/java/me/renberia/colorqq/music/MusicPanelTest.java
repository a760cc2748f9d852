/*
 * Drives the music panel under Robolectric as the drawer would: each test builds a
 * QQSettingMeMusic on a TestActivity, hands it the activity through loadQQContext, attaches it to
 * the content view and idles the main looper, then checks its views, the preferences it writes and
 * the player it holds. setUp starts a local HTTP music API on a free port and stores its address
 * in "music_api_url", registers a media store provider with three songs, and gives
 * ShadowMediaPlayer a duration for every path and URL the panel may play. Reflection reads the
 * static songList and mediaPlayer, which all panels share, and the instance fields handler,
 * coverBitmap and lines. tearDown detaches the panel, stops the server and tears Glide down.
 */
package me.renberia.colorqq.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import me.renberia.colorqq.R;
import me.renberia.colorqq.activity.TestActivity;
import me.renberia.colorqq.music.model.Song;
import me.renberia.colorqq.music.widget.QQSettingMeMusic;
import me.renberia.colorqq.music.widget.lrcView.LrcLine;
import me.renberia.colorqq.music.widget.lrcView.LrcParser;
import me.renberia.colorqq.ninepatch.PathUtils;

import musicapi.MusicApiServer;

@RunWith(RobolectricTestRunner.class)
public class MusicPanelTest {

    /** The media store: three local songs. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, selection, arguments and sort order: every query returns the same three
         * rows, under whatever column names the caller asked for.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Values are positional, so they line up only with a nine-column projection in the
            // order the panel requests; any other column count makes addRow throw. Row 3, for
            // example, is title "Song3", path /sdcard/Music/song3.mp3, artist "Singer", and 200000
            // matches the duration given to ShadowMediaPlayer in setUp.
            for (int i = 1; i <= 3; i++)
                cursor.addRow(new Object[]{i, "Song" + i, "/sdcard/Music/song" + i + ".mp3", 10 + i, "Album",
                        "Singer", 7, 200000, 4000000});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert gives no URI, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private HttpServer server;
    private TestActivity activity;
    private SharedPreferences prefs;
    /**
     * The panel currently attached to the activity, or null once closePanel has run.
     */
    private QQSettingMeMusic panel;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back from getAddress()
        // when the preference is written below.
        server = MusicApiServer.start(0, new File("stubs/musicapi/data"));
        // "media" is the MediaStore authority, so the panel's content resolver queries for local
        // music land in MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // ShadowMediaPlayer plays only sources it was told about: each local file and each remote
        // URL (i = 1 gives ...id=1001.mp3) gets 200000 ms of duration and no preparation delay.
        for (int i = 1; i <= 3; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/song" + i + ".mp3"), new ShadowMediaPlayer.MediaInfo(200000, 0));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://music.163.com/song/media/outer/url?id=100" + i + ".mp3"), new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
        activity = Robolectric.setupActivity(TestActivity.class);
        prefs = activity.getSharedPreferences("me.renberia.colorqq", Context.MODE_PRIVATE);
        // commit writes before returning, so every panel built later in the test already sees the
        // server address.
        prefs.edit().putString("music_api_url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    @After
    public void tearDown() {
        closePanel();
        // Stops the HTTP server with a zero-second delay, so pending exchanges are not waited for.
        server.stop(0);
        Glide.tearDown();
    }

    /** What the drawer does: the panel, its context, a window. */
    private void openPanel() {
        // Closing first keeps a second openPanel in one test from leaving the earlier panel
        // attached beside the new one.
        closePanel();
        panel = new QQSettingMeMusic(activity);
        panel.loadQQContext(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(panel);
        // Runs the main-thread work the panel posted while being built and attached, so its first
        // views are filled before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawer closing: the panel leaves the window and lets its player go. */
    private void closePanel() {
        // Expects any non-null panel to be attached; its parent is cast and used directly.
        if (panel != null)
            ((ViewGroup) panel.getParent()).removeView(panel);
        panel = null;
    }

    /**
     * Polls up to 200 rounds, each advancing the paused main looper 25 ms and sleeping 25 ms of
     * real time so background requests can finish, about 5 s in all; a condition still false after
     * that fails with "timed out".
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.call());
    }

    /** Waits, with the main thread held, until the panel's handler holds an answer or the views already changed. */
    private void answered(int what, Callable<Boolean> changed) throws Exception {
        Handler handler = ReflectionHelpers.getField(panel, "handler");
        for (int i = 0; i < 400 && !handler.hasMessages(what) && !changed.call(); i++)
            Thread.sleep(25);
    }

    private String text(int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    private ListView songs() {
        return (ListView) panel.findViewById(R.id.song_list_view);
    }

    /**
     * Each line's text gets a trailing '|': lines "a" and "b" give "a|b|", no lines give "", and a
     * translated line reads "original\ntranslation".
     */
    private String lyrics() {
        List<LrcLine> lines = ReflectionHelpers.getField(panel.findViewById(R.id.lrcview), "lines");
        StringBuilder text = new StringBuilder();
        for (LrcLine line : lines)
            text.append(line.getText()).append('|');
        return text.toString();
    }

    /**
     * Static, so it is the one player every QQSettingMeMusic shares.
     */
    private static MediaPlayer player() {
        return ReflectionHelpers.getStaticField(QQSettingMeMusic.class, "mediaPlayer");
    }

    @Test
    public void localSongsAreListedAndATapPlaysOne() {
        openPanel();
        assertEquals("本地音乐", text(R.id.playlist_name_text));
        assertEquals("共3首", text(R.id.song_count_text));
        assertEquals(3, songs().getAdapter().getCount());
        assertEquals("Song1", text(R.id.title_text));

        // performItemClick(view, position, id) with position 2 picks the provider's third row, so
        // Song3's path must reach the player and 2 must be stored as "music_position".
        songs().performItemClick(null, 2, 2);
        assertEquals(DataSource.toDataSource("/sdcard/Music/song3.mp3"), shadowOf(player()).getDataSource());
        assertEquals(2, prefs.getInt("music_position", -1));
        assertEquals("Song3", text(R.id.title_text));
    }

    @Test
    public void playlistLinkLoadsFromTheServer() throws Exception {
        openPanel();
        panel.findViewById(R.id.add_playlist_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText link = findEditText(dialog.getWindow().getDecorView());
        link.setText("https://example.com/list/2829883282");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Waiting and then idling lets any load the rejected link might have started reach the
        // views before the negative checks run.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("本地音乐", text(R.id.playlist_name_text));
        assertFalse(prefs.contains("music_id"));

        panel.findViewById(R.id.add_playlist_button).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("https://music.163.com/#/playlist?id=2829883282&userid=1");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        await(() -> "测试歌单".equals(text(R.id.playlist_name_text)));
        assertEquals("共3首", text(R.id.song_count_text));
        assertEquals(3, songs().getAdapter().getCount());
        assertEquals("2829883282", prefs.getString("music_id", ""));
    }

    /**
     * Depth-first search for the first EditText under root, or null when there is none.
     */
    private static EditText findEditText(View root) {
        if (root instanceof EditText)
            return (EditText) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) root).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void lyricsComeFromTheCacheElseFromTheServer() throws Exception {
        // Lyric and translation caches are keyed by artist-title, here those of the provider's
        // first song, which the panel opens on.
        File lrc = new File(PathUtils.lyricPath("Singer-Song1"));
        lrc.getParentFile().mkdirs();
        write(lrc, "[00:01.00]first line\n[00:03.00]second line\n");
        write(new File(PathUtils.translationPath("Singer-Song1")), "[00:01.00]第一行\n");
        openPanel();
        // The 00:01 lyric and its translation merge into one entry joined by a newline; 00:03 has
        // no translation and stays alone.
        assertEquals("first line\n第一行|second line|", lyrics());
        // A missing translation file still yields both lyric lines.
        assertEquals(2, LrcParser.mergeLrc(lrc, new File(lrc.getPath() + ".gone")).size());

        // With a playlist id stored, the panel's songs come from the server; the first song's
        // lyrics are fetched and then cached on disk, the second has none and gets the
        // placeholder, and the third arrives with its translation merged line by line.
        prefs.edit().putString("music_id", "2829883282").commit();
        openPanel();
        await(() -> lyrics().equals("故事的小黄花|从出生那年就飘着|"));
        assertTrue(new File(PathUtils.lyricPath("周杰伦-晴天")).isFile());
        panel.playNext();
        await(() -> lyrics().equals("暂无歌词|"));
        panel.playNext();
        await(() -> lyrics().equals("The club isn't the best place\n酒吧不是最好的地方|to find a lover\n找到爱人|"));
    }

    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // UTF-8 so the Chinese translation text reads back unchanged.
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void nextAndPreviousWrapAndPlayModeCycles() {
        openPanel();
        // From index 0, previous wraps to the last song (index 2) and next wraps back to index 0.
        panel.playPrevious();
        assertEquals("Song3", text(R.id.title_text));
        assertEquals(2, prefs.getInt("music_position", -1));
        panel.playNext();
        assertEquals("Song1", text(R.id.title_text));

        View mode = panel.findViewById(R.id.play_mode);
        // The test expects each click to step "music_state" through 1, 2 and back to 0.
        for (int expected : new int[]{1, 2, 0}) {
            mode.performClick();
            assertEquals(expected, prefs.getInt("music_state", -1));
        }
    }

    @Test
    public void notificationOnlyWhenEnabledInEachStyle() throws Exception {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        openPanel();
        // Waits for the cover to load so notifications built later have it.
        await(() -> ReflectionHelpers.getField(panel, "coverBitmap") != null);
        panel.findViewById(R.id.play_pause).performClick();
        assertNull(shadowOf(manager).getNotification(9527));

        // For each style, two clicks pause and resume, which must post notification 9527 now that
        // "music_start_notify" is on; style 0 expects a standard notification titled with the song
        // and four actions, style 1 a custom view from notification_layout.
        for (int style = 0; style <= 1; style++) {
            prefs.edit().putBoolean("music_start_notify", true).putInt("music_notify_style", style).commit();
            panel.findViewById(R.id.play_pause).performClick();
            panel.findViewById(R.id.play_pause).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Notification notification = shadowOf(manager).getNotification(9527);
            if (style == 0) {
                assertEquals("Song1", notification.extras.getString(Notification.EXTRA_TITLE));
                assertEquals(4, notification.actions.length);
            } else {
                assertEquals(R.layout.notification_layout, notification.contentView.getLayoutId());
            }
            // Clearing it makes the next style's check see only a notification posted by its own
            // clicks.
            manager.cancelAll();
        }
    }

    @Test
    public void oneSharedPlayerAtATime() {
        openPanel();
        panel.findViewById(R.id.play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer first = player();
        // Merely constructing another panel must release the shared player; END is the state after
        // release().
        new QQSettingMeMusic(activity);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // the drawer closes while a song plays: nothing ticks on without a player
        closePanel();
        // Any exception thrown by work posted to the main looper during this second fails the
        // test; there is no other assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pauseAndPlayWhilePreparingKeepTheSongAndAFailedLoopStops() {
        // Re-registers song1 with a 500 ms preparation delay, so the clicks below land while the
        // player is still preparing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/song1.mp3"), new ShadowMediaPlayer.MediaInfo(200000, 500));
        openPanel();
        // EMULATE makes calls in a wrong state act as on a device, reporting errors instead of
        // throwing.
        shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        View play = panel.findViewById(R.id.play_pause);
        // Play, pause, play, all before preparation ends; after it the first song must be the one
        // playing.
        for (int i = 0; i < 3; i++)
            play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Song1", text(R.id.title_text));
        assertTrue(player().isPlaying());

        panel.findViewById(R.id.play_mode).performClick();
        // One play-mode click selects single loop; returning true from onError tells MediaPlayer
        // the error is handled, so OnCompletionListener is not called.
        assertTrue("single loop keeps the error, so the failed song is not started again", panel.onError(player(), 1, 0));
    }

    @Test
    public void networkAnswersReachTheViewsOnTheMainThread() throws Exception {
        // A port that was just freed has no listener, so every request to it is refused at once.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        prefs.edit().putString("music_api_url", "http://127.0.0.1:" + closed.getLocalPort()).commit();
        openPanel();
        await(() -> lyrics().equals("暂无歌词|"));
        panel.playNext();
        // The failed lyric request's answer must wait as message 0 on the handler while the views
        // still show the loading text; only idling the main looper applies it.
        answered(0, () -> !lyrics().equals("正在加载歌词|"));
        assertEquals("正在加载歌词|", lyrics());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂无歌词|", lyrics());

        // the drawer opens on a playlist: the shared list changes only when the main thread takes it
        prefs.edit().putString("music_api_url", "http://127.0.0.1:" + server.getAddress().getPort()).putString("music_id", "2829883282").commit();
        closePanel();
        panel = new QQSettingMeMusic(activity);
        panel.loadQQContext(activity);
        List<Song> shared = ReflectionHelpers.getStaticField(QQSettingMeMusic.class, "songList");
        // Built and loaded but not yet attached, the new panel's playlist answer must wait as
        // message 2 while the shared list still starts with the local Song1.
        answered(2, () -> !"Song1".equals(shared.get(0).title));
        assertEquals("Song1", shared.get(0).title);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(panel);
        await(() -> "测试歌单".equals(text(R.id.playlist_name_text)));
        assertEquals("晴天", shared.get(0).title);
    }
}
