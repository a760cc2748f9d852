package me.renberia.colorqq.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import me.renberia.colorqq.R;
import me.renberia.colorqq.Ui;
import me.renberia.colorqq.activity.TestActivity;
import me.renberia.colorqq.music.model.Song;
import me.renberia.colorqq.music.widget.QQSettingMeMusic;
import me.renberia.colorqq.music.widget.lrcView.LrcLine;
import me.renberia.colorqq.ninepatch.PathUtils;

/**
 * The drawer's part, played under Robolectric: creates the music panel, hands it a context with
 * loadQQContext and attaches it to a window, then prints what it shows and leaves a picture of it
 * in target/music-panel.png (with the lyrics shown, target/music-panel-lyrics.png). -Dmusic.api
 * names the music API (default http://127.0.0.1:3838), -Dmusic.playlist a playlist id to open
 * (default: local music).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicPanelExample {

    @Test
    public void openThePanel() throws Exception {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        PathUtils.extractAsset(activity, "music.zip"); // as the music settings screen does once
        // commit() writes synchronously, so the panel reads these values when it is created. A
        // playlist of "0" opens local music.
        activity.getSharedPreferences("me.renberia.colorqq", Context.MODE_PRIVATE).edit()
                .putString("music_api_url", System.getProperty("music.api", "http://127.0.0.1:3838"))
                .putString("music_id", System.getProperty("music.playlist", "0"))
                .commit();

        QQSettingMeMusic panel = new QQSettingMeMusic(activity);
        panel.loadQQContext(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(panel);
        // 80 rounds of 25 ms give 2 s of simulated and of real time. The real sleep lets
        // background requests answer; idleFor runs what they posted to the main thread.
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }

        System.out.println("playlist: " + text(panel, R.id.playlist_name_text) + " " + text(panel, R.id.song_count_text));
        // A static field, so it holds whatever list the last panel loaded.
        List<Song> songs = ReflectionHelpers.getStaticField(QQSettingMeMusic.class, "songList");
        for (Song song : songs)
            System.out.println("  " + song.title + " - " + song.artist);
        System.out.println("now: " + text(panel, R.id.title_text) + " / " + text(panel, R.id.artist_text));
        // Each lyric line may hold the original and its translation split by a newline.
        List<LrcLine> lyrics = ReflectionHelpers.getField(panel.findViewById(R.id.lrcview), "lines");
        for (LrcLine line : lyrics)
            System.out.println("  [" + line.getTime() + "] " + line.getText().replace("\n", " / "));

        Ui.savePicture(activity.getWindow().getDecorView(), "target/music-panel.png");
        panel.findViewById(R.id.info_panel).performClick(); // a tap shows the lyrics
        // One simulated second lets the switch to the lyrics settle before the picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Ui.savePicture(activity.getWindow().getDecorView(), "target/music-panel-lyrics.png");
    }

    private static String text(View panel, int id) {
        // Fails if the id is not a TextView inside the panel.
        return ((TextView) panel.findViewById(id)).getText().toString();
    }
}
