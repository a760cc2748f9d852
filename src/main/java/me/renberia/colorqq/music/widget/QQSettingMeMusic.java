/*
 * Embeds a music player panel in a settings screen. It plays either songs from the device's media
 * store or a remote playlist fetched as JSON from a configurable API, and shows a spinning cover
 * disc, a seek bar, scrolling lyrics and a song list, mirroring playback in a system notification.
 * The constructor inflates the views and creates the player, but loadQQContext must run next,
 * since it sets the context and preferences that later steps read and it starts loading songs.
 * Network and lyric work runs on background threads and returns to the UI through the handler's
 * message codes. The song list, player, prepared flag and play mode are static, so every instance
 * shares them.
 */
package me.renberia.colorqq.music.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import me.renberia.colorqq.R;
import me.renberia.colorqq.music.adapter.SongAdapter;
import me.renberia.colorqq.music.model.Playlist;
import me.renberia.colorqq.music.model.Song;
import me.renberia.colorqq.music.util.LocalCoverLoader;
import me.renberia.colorqq.music.util.TimeFormatter;
import me.renberia.colorqq.music.widget.lrcView.LrcLine;
import me.renberia.colorqq.music.widget.lrcView.LrcParser;
import me.renberia.colorqq.music.widget.lrcView.LrcView;
import me.renberia.colorqq.ninepatch.ColorStore;
import me.renberia.colorqq.ninepatch.DensityUtil;
import me.renberia.colorqq.ninepatch.PathUtils;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the player, seek bar, play/pause, click and lyric listener interfaces itself, so
 * every callback lands on this one object and reads the same fields. The current index, playlist
 * and theme colors are per instance, while the list and player below are shared by all instances.
 */
public class QQSettingMeMusic extends RelativeLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, CustomSeekBar.SeekBarListener, PlayPauseView.PlayPauseListener, LrcView.LrcViewListener {

    /**
     * Static, so a new panel sees the list left by an earlier one until loadSongs or the playlist
     * handler replaces it; every playback path reads it through currentIndex.
     */
    private static List<Song> songList = new ArrayList<>();  // 存放歌曲信息
    private static MediaPlayer mediaPlayer; // 媒体播放器例子
    /**
     * True only between onPrepared and the next reset; start() is called directly only when it is
     * true, and otherwise the current song is prepared again.
     */
    private static boolean isPrepared = false;
    /**
     * Persisted under music_state and cycled 0, 1, 2 and back to 0 by the play-mode button.
     */
    private static int playMode;    // 播放模式列表循环为0，单曲循环为1,随机播放2

    /**
     * Set only by loadQQContext, not by the constructor; toasts, notifications, broadcasts and
     * receiver registration all go through it, so it is null until that call.
     */
    private Context context;
    /**
     * Holds music_id, music_position, music_state, the notification switches and the API address;
     * null until loadQQContext runs.
     */
    private SharedPreferences prefs;
    private LrcView lrcView;
    private ImageView discRing, discImage, backgroundImage;
    /**
     * Last cover bitmap for the current song, or the bundled default when loading failed;
     * notifications refreshed without a new cover reuse it.
     */
    private Bitmap coverBitmap;
    private CardView discCard, innerDiscCard;
    private TextView currentTimeText, durationText, titleText, artistText;
    private CustomSeekBar progressBar;
    private PlayPauseView playPauseView;
    private ImageView nextButton, prevButton, listButton, playModeButton, expandButton, addPlaylistButton;
    private ImageView coverImage;
    private TextView playlistNameText, songCountText;
    private ListView songListView;
    private ObjectAnimator discRotateAnimator;
    private RelativeLayout topLayout;
    private LinearLayout infoPanel, songListPanel, funPanel;
    private View songListMask, funPanelMask;
    /**
     * Reset to 0 by loadSongs when it is beyond the list, and persisted as music_position by
     * savePlayPosition on each change.
     */
    private int currentIndex;   //当前播放歌曲索引
    private SongAdapter songAdapter;
    private String musicId; //歌单Id，0为本地音乐
    private NotificationManager notificationManager;
    private Playlist currentPlaylist;
    /**
     * Whether the lyric view is in front; the info-panel click toggles it, and the list button
     * broadcasts only while it is false.
     */
    private boolean lrcShown = false;
    /**
     * Offsets captured from getTop() when a panel opens, reused to slide that panel back by the
     * same distance.
     */
    private int infoPanelHeight, funPanelHeight;
    private Map<String, Method> methodCache = new HashMap<>();
    private String apiUrl; // 歌单与歌词接口的地址

    /**
     * Leaves views and the player ready, but context and prefs stay null until loadQQContext is
     * called.
     */
    public QQSettingMeMusic(Context context) {
        super(context);
        initViews();
    }

    /**
     * Wraps a single EditText in a LinearLayout with 20dp side margins and a 10dp top margin; the
     * playlist dialog reads the text back as child 0 of the returned layout.
     */
    private LinearLayout getEditView() {
        EditText editText = new EditText(getContext());
        editText.setHint("请输入网易云歌单链接");
        LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DensityUtil.dp(getContext(), 20), DensityUtil.dp(getContext(), 10), DensityUtil.dp(getContext(), 20), 0);
        editText.setLayoutParams(layoutParams);
        linearLayout.addView(editText);
        return linearLayout;
    }

    private void initViews() {
        // Inflating with this as root and attaching returns this panel itself, so view and this
        // search the same tree, which is why some lookups below use findViewById directly.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.qq_setting_me_music_layout, this);

        topLayout = view.findViewById(R.id.play_layout);
        discCard = view.findViewById(R.id.disc_card);
        innerDiscCard = view.findViewById(R.id.inner_disc_card);
        topLayout.setOnClickListener(this);
        // Must come after both disc cards are found, since it resizes them.
        setupDiscSizes();

        lrcView = view.findViewById(R.id.lrcview);
        lrcView.setOnPlayIndicatorLineListener(this);
        lrcView.setLrcCurrentTextBold(true);
        lrcView.setNoLrcTextColor(Color.BLACK);
        lrcView.setCurrentPlayLineColor(Color.parseColor("#333333"));
        lrcView.setIndicatorTextColor(Color.BLACK);

        backgroundImage = view.findViewById(R.id.background_image);
        discRing = view.findViewById(R.id.disc_ring);
        playModeButton = view.findViewById(R.id.play_mode);
        playModeButton.setOnClickListener(this);
        prevButton = view.findViewById(R.id.prev_button);
        prevButton.setOnClickListener(this);
        playPauseView = view.findViewById(R.id.play_pause);
        playPauseView.setPlayPauseListener(this);
        nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);
        listButton = findViewById(R.id.list_button);
        listButton.setOnClickListener(this);
        progressBar = view.findViewById(R.id.play_progress);
        progressBar.setOnChangeListener(this);
        currentTimeText = view.findViewById(R.id.current_time_text);
        durationText = view.findViewById(R.id.duration_text);
        discImage = view.findViewById(R.id.disc_image);
        titleText = view.findViewById(R.id.title_text);
        artistText = view.findViewById(R.id.artist_text);
        // One full turn every 25 seconds at constant speed; progressUpdater starts or resumes it
        // while the player plays, and onPauseRequested pauses it.
        discRotateAnimator = ObjectAnimator.ofFloat(discImage, "rotation", 0, 360f);
        discRotateAnimator.setDuration(25000);
        discRotateAnimator.setInterpolator(new LinearInterpolator());
        infoPanel = view.findViewById(R.id.info_panel);
        infoPanel.setOnClickListener(this);
        songListPanel = view.findViewById(R.id.song_list_panel);
        songListMask = view.findViewById(R.id.left_song_list_mask);
        songListMask.setOnClickListener(this);
        funPanelMask = view.findViewById(R.id.right_right_mask);
        funPanelMask.setOnClickListener(this);
        coverImage = view.findViewById(R.id.cover_image);
        playlistNameText = view.findViewById(R.id.playlist_name_text);
        songCountText = view.findViewById(R.id.song_count_text);
        songListView = view.findViewById(R.id.song_list_view);
        addPlaylistButton = view.findViewById(R.id.add_playlist_button);
        addPlaylistButton.setOnClickListener(this);
        funPanel = view.findViewById(R.id.fun_panel);
        expandButton = view.findViewById(R.id.expand_button);
        expandButton.setOnClickListener(this);
        // Runs after songListPanel is found, since it sets that panel's background and height.
        setupSongListPanel();

        // The shared player of an earlier panel is let go before this panel takes its own.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // A new player starts unprepared; only onPrepared sets the flag.
        isPrepared = false;
        mediaPlayer = new MediaPlayer();
        // The same three listeners are attached in ensurePlayer, so a recreated player reports to
        // this panel in the same way.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * Fetches playlist detail by id on a new thread through an OkHttp asynchronous call. A failed
     * call sends code 1 with a network hint, a parsed list sends code 2 with the songs, and any
     * exception while reading or parsing sends code 1 with the exception text. currentPlaylist is
     * assigned on the network thread before code 2 is sent, so the handler can read its id.
     */
    private void loadPlaylist(final String playlistId) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                OkHttpClient client = new OkHttpClient.Builder()
                        .readTimeout(5, TimeUnit.SECONDS).build();
                final Request request = new Request.Builder()
                        .url(apiUrl + "/playlist/detail?id=" + playlistId).build();
                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = "请检查网络";
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // The body parsed here comes from a second, blocking execution of the
                            // same request rather than from the response passed in.
                            String resp = new OkHttpClient().newCall(request).execute().body().string();
                            if (resp != null) {
                                JSONObject res = new JSONObject(resp);
                                JSONObject playlist = res.getJSONObject("playlist");

                                Playlist list = new Playlist();
                                list.id = playlistId;
                                // getInt and getString throw JSONException for a missing key,
                                // which the catch below turns into a code 1 message, so a partly
                                // broken playlist loads nothing.
                                list.trackCount = playlist.getInt("trackCount");
                                list.title = playlist.getString("name");
                                list.coverUrl = playlist.getString("coverImgUrl");
                                currentPlaylist = list;

                                JSONArray tracks = playlist.getJSONArray("tracks");
                                List<Song> songs = new ArrayList<>();
                                for (int i = 0; i < tracks.length(); i++) {
                                    JSONObject song = tracks.getJSONObject(i);
                                    Song object = new Song();
                                    object.isLocal = false;
                                    // The id goes through toString so numeric JSON values convert;
                                    // Long.valueOf throws on anything non-numeric, which also ends
                                    // in the catch below.
                                    object.id = Long.valueOf(song.get("id").toString());
                                    object.title = song.getString("name");
                                    JSONObject al = song.getJSONObject("al");
                                    // Only the first artist is kept; an empty ar array throws and
                                    // aborts the whole list.
                                    JSONObject ar = song.getJSONArray("ar").getJSONObject(0);
                                    object.artist = ar.getString("name");
                                    // Remote songs stream from a path built from the track id, so
                                    // id 123 gives a path ending in id=123.mp3.
                                    object.path = "https://music.163.com/song/media/outer/url?id=" + object.id + ".mp3";
                                    object.coverUrl = al.getString("picUrl");
                                    // dt becomes the duration, which updateSongInfo uses as the
                                    // seek bar maximum against player positions in milliseconds.
                                    object.duration = Long.valueOf(song.get("dt").toString());
                                    songs.add(object);
                                }

                                Message msg = Message.obtain();
                                msg.what = 2;
                                msg.obj = songs;
                                // Replacing the shared list, persisting the id and rebuilding the
                                // list happen in the handler, on the handler's thread, not on the
                                // network thread.
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = e.toString();
                            handler.sendMessage(msg);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Shows lyrics for a song from cached files when it can: a lyric file plus a translation file
     * are merged, and a lyric file alone is parsed. Otherwise a loading text is shown while a
     * background thread downloads and caches them, and the result arrives later as handler code 0.
     * A translation file without a lyric file counts as missing.
     */
    private void loadLyric(final Song song) {
        // Slashes are stripped so the names cannot add directory levels: artist A/B and title Song
        // give the cache key AB-Song.
        final String title = song.title == null ? "" : song.title.replace("/", "");
        final String artist = song.artist == null ? "" : song.artist.replace("/", "");
        final File lrcFile = new File(PathUtils.lyricPath(artist + "-" + title));
        final File transFile = new File(PathUtils.translationPath(artist + "-" + title));
        List<LrcLine> lines = null;
        if (lrcFile.exists() && transFile.exists()) {
            lines = LrcParser.mergeLrc(lrcFile, transFile);
        } else if (lrcFile.exists()) {
            lines = LrcParser.parseFile(lrcFile);
        } else {
            // Creates the lyric directory before any download writes into it; the translation path
            // is assumed to share it.
            lrcFile.getParentFile().mkdirs();
            lrcView.setLrcData(LrcParser.parseText("正在加载歌词"));
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 在线歌曲直接按id获取歌词，失败时再按歌名搜索
                        if (!song.isLocal) {
                            // A successful lookup by id returns here; an IOException falls through
                            // to the title search below.
                            try {
                                fetchLyric(String.valueOf(song.id), lrcFile, transFile);
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        OkHttpClient client = new OkHttpClient.Builder()
                                .readTimeout(5, TimeUnit.SECONDS).build();
                        // The search keywords are title-artist, the reverse of the cache key
                        // order; HttpUrl encodes them as a query parameter.
                        HttpUrl searchUrl = HttpUrl.parse(apiUrl + "/search").newBuilder()
                                .addQueryParameter("keywords", title + "-" + artist).build();
                        Request request = new Request.Builder()
                                .url(searchUrl).build();
                        client.newCall(request).enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Message msg = Message.obtain();
                                msg.what = 0;
                                msg.obj = LrcParser.parseText("暂无歌词");
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // This callback runs on OkHttp's thread, so calling the blocking
                                // fetchLyric from it keeps the UI thread free.
                                String res = response.body().string();
                                if (res != null) {
                                    try {
                                        JSONObject resObj = new JSONObject(res);
                                        JSONObject result = resObj.getJSONObject("result");
                                        JSONArray songs = result.getJSONArray("songs");
                                        // Only the first search hit is used; an empty songs array
                                        // throws JSONException and shows the parse-failure text.
                                        JSONObject songObj = songs.getJSONObject(0);
                                        String id = songObj.get("id").toString();
                                        fetchLyric(id, lrcFile, transFile);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Message msg = Message.obtain();
                                        msg.what = 0;
                                        msg.obj = LrcParser.parseText("解析歌词失败");
                                        handler.sendMessage(msg);
                                    }
                                }
                            }
                        });
                    }
                }).start();
            } catch (Exception e) {
                Toast.makeText(context, "创建歌词文件失败:" + e.toString(), Toast.LENGTH_SHORT).show();
            }
            // Returns without setting lines; the worker's message fills the lyric view later.
            return;
        }
        lrcView.setLrcData(lines);
    }

    /**
     * Gives the song list panel a white background with rounded top corners and sets its height to
     * half the display height, so a 1920 px display gives 960 px.
     */
    @SuppressWarnings("deprecation")
    private void setupSongListPanel() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so the
        // four 10dp values round only the top corners.
        drawable.setCornerRadii(new float[]{
                DensityUtil.dp(getContext(), 10),
                DensityUtil.dp(getContext(), 10),
                DensityUtil.dp(getContext(), 10),
                DensityUtil.dp(getContext(), 10),
                0, 0, 0, 0});
        songListPanel.setBackground(drawable);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams params = songListPanel.getLayoutParams();
        params.height = height / 2;
        songListPanel.setLayoutParams(params);
    }

    /**
     * Makes the outer disc card a square three quarters of the screen width and the inner card 7dp
     * smaller, each with a radius of half its side so both render as circles. Width is divided by
     * 4 first: 1080 gives 270 × 3 = 810 with radius 405, and 1081 also gives 810.
     */
    @SuppressWarnings("deprecation")
    private void setupDiscSizes() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();

        ViewGroup.LayoutParams params = discCard.getLayoutParams();
        int size = screenWidth / 4 * 3;
        params.width = size;
        params.height = size;
        discCard.setLayoutParams(params);
        discCard.setRadius(size / 2);

        params = innerDiscCard.getLayoutParams();
        params.width = size - DensityUtil.dp(getContext(), 7);
        params.height = size - DensityUtil.dp(getContext(), 7);
        innerDiscCard.setLayoutParams(params);
        innerDiscCard.setRadius(params.width / 2);
    }

    // 0：歌词数据，1：歌单获取失败，2：歌单加载完成
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler is built with the no-argument constructor on the thread that creates the
            // view, so messages sent from network threads run here on that thread and may touch
            // views.
            if (msg.what == 0) {
                lrcView.setLrcData((List<LrcLine>) msg.obj);
            } else if (msg.what == 1) {
                Toast.makeText(context, "获取歌单信息失败," + msg.obj.toString(), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2) {
                // Code 2 refills the shared list in place, then persists and records the playlist
                // id before loadSongs rebuilds the adapter from it.
                songList.clear();
                songList.addAll((List<Song>) msg.obj);
                prefs.edit().putString("music_id", currentPlaylist.id).apply();
                musicId = currentPlaylist.id;
                loadSongs(musicId);
            }
        }
    };

    /**
     * Turns notification button broadcasts into the same actions as the on-screen controls; it is
     * registered on attach and unregistered on detach.
     */
    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "MUSIC_PRE":
                    playPrevious();
                    break;
                case "MUSIC_PAUSE":
                    // The play/pause view's state is set before the click so that pause, play and
                    // close each start from a fixed state instead of whatever the view last
                    // showed.
                    playPauseView.setPlaying(true);
                    playPauseView.performClick();
                    break;
                case "MUSIC_NEXT":
                    playNext();
                    break;
                case "MUSIC_PLAY":
                    playPauseView.setPlaying(false);
                    playPauseView.performClick();
                    break;
                case "MUSIC_CLOSE":
                    playPauseView.setPlaying(true);
                    playPauseView.performClick();
                    if (notificationManager != null) {
                        // Uses the same id that updateNotification posts with, so this removes
                        // that notification.
                        notificationManager.cancel(9527);
                    }
                    break;
            }
        }
    };

    /**
     * Scales each RGB channel by 0.9, rounding down, and drops alpha: 0x336699 gives 45, 91 and
     * 137, which is 0x2D5B89.
     */
    private int darken(int color) {
        int red = (int) Math.floor(((color >> 16) & 0xff) * 0.9);
        int green = (int) Math.floor(((color >> 8) & 0xff) * 0.9);
        int blue = (int) Math.floor(((color) & 0xff) * 0.9);
        return Color.rgb(red, green, blue);
    }

    /**
     * Builds and posts the playback notification for the song at currentIndex, with the given
     * cover and play state. Preference music_notify_style 0 gives a media-style notification with
     * four actions, and 1 gives a custom layout tinted from the cover. Both need API 23, and any
     * other case posts nothing. The manager is fetched, and on API 26 and up the channel is
     * created, only on first use.
     */
    @SuppressWarnings("deprecation")
    private void updateNotification(Bitmap bitmap, boolean playing) {
        // Nothing is posted unless notifications are enabled in preferences and the current song
        // has been prepared.
        if (!prefs.getBoolean("music_start_notify", false)) {
            return;
        }
        if (!isPrepared) {
            return;
        }
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                // The channel id music is created only on API 26 and up, matching the setChannelId
                // calls in both builders.
                NotificationChannel notificationChannel = new NotificationChannel("music", "ColorQQ", NotificationManager.IMPORTANCE_MAX);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        Notification notification;
        if (prefs.getInt("music_notify_style", 0) == 0 && Build.VERSION.SDK_INT >= 23) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(songList.get(currentIndex).title);
            builder.setContentText(songList.get(currentIndex).artist);
            builder.setLargeIcon(bitmap);
            builder.setSmallIcon(Icon.createWithResource(getContext(), R.drawable.ic_qq));
            // Tapping the notification body opens the host app's launch activity.
            Intent intent = context.getPackageManager().
                    getLaunchIntentForPackage(context.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            // Ongoing, so it cannot be swiped away, while playing or when music_always_notify is
            // set.
            builder.setOngoing(prefs.getBoolean("music_always_notify", false) || playing);
            builder.setPriority(Notification.PRIORITY_MAX);
            // Each action broadcasts its own action string with a distinct request code, and
            // controlReceiver maps it back to a control.
            builder.addAction(new Notification.Action.Builder(
                    Icon.createWithResource(getContext(), R.drawable.ic_pre),
                    "pre",
                    PendingIntent.getBroadcast(context, 1, new Intent("MUSIC_PRE"), PendingIntent.FLAG_UPDATE_CURRENT)).build());
            // While playing the middle action is pause; otherwise it is play.
            builder.addAction((playing ? new Notification.Action.Builder(
                    Icon.createWithResource(getContext(), R.drawable.ic_pause),
                    "pause",
                    PendingIntent.getBroadcast(context, 2, new Intent("MUSIC_PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT)) :
                    new Notification.Action.Builder(
                            Icon.createWithResource(getContext(), R.drawable.ic_play),
                            "play",
                            PendingIntent.getBroadcast(context, 3, new Intent("MUSIC_PLAY"), PendingIntent.FLAG_UPDATE_CURRENT)
                    )).build());
            builder.addAction(new Notification.Action.Builder(
                    Icon.createWithResource(getContext(), R.drawable.ic_next),
                    "next",
                    PendingIntent.getBroadcast(context, 4, new Intent("MUSIC_NEXT"), PendingIntent.FLAG_UPDATE_CURRENT)).build());
            builder.addAction(new Notification.Action.Builder(
                    Icon.createWithResource(getContext(), R.drawable.ic_close),
                    "close",
                    PendingIntent.getBroadcast(context, 5, new Intent("MUSIC_CLOSE"), PendingIntent.FLAG_UPDATE_CURRENT)).build());
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                builder.setChannelId("music");
            }
            Notification.MediaStyle style = new Notification.MediaStyle();
            // All four actions, indices 0 to 3, stay visible in the compact view.
            style.setShowActionsInCompactView(0, 1, 2, 3);
            builder.setStyle(style);
            notification = builder.build();
        } else if (prefs.getInt("music_notify_style", 0) == 1 && Build.VERSION.SDK_INT >= 23) {
            // Custom layout: texts, the play/pause icon and the four button intents are set on
            // RemoteViews, and the colors come from the cover.
            RemoteViews views = new RemoteViews(getContext().getPackageName(), R.layout.notification_layout);
            views.setTextViewText(R.id.qq_text, "QQ");
            views.setTextViewText(R.id.title_text, songList.get(currentIndex).title);
            views.setTextViewText(R.id.artist_text, songList.get(currentIndex).artist);
            views.setImageViewResource(R.id.play_pause, playing ? R.drawable.ic_pause : R.drawable.ic_play);
            views.setOnClickPendingIntent(R.id.prev_button, PendingIntent.getBroadcast(context, 1, new Intent("MUSIC_PRE"), PendingIntent.FLAG_UPDATE_CURRENT));
            views.setOnClickPendingIntent(R.id.play_pause, PendingIntent.getBroadcast(context, 2, new Intent(playing ? "MUSIC_PAUSE" : "MUSIC_PLAY"), PendingIntent.FLAG_UPDATE_CURRENT));
            views.setOnClickPendingIntent(R.id.next_button, PendingIntent.getBroadcast(context, 3, new Intent("MUSIC_NEXT"), PendingIntent.FLAG_UPDATE_CURRENT));
            views.setOnClickPendingIntent(R.id.close_button, PendingIntent.getBroadcast(context, 4, new Intent("MUSIC_CLOSE"), PendingIntent.FLAG_UPDATE_CURRENT));
            // The background is the cover's dominant color; the text uses the dark vibrant color
            // on a light background and the light vibrant color on a dark one, with white as the
            // fallback when none is found.
            Palette palette = Palette.from(bitmap).generate();
            int backgroundColor = palette.getDominantColor(Color.WHITE);
            int textColor = ColorStore.isLight(backgroundColor) ? palette.getDarkVibrantColor(Color.WHITE) : palette.getLightVibrantColor(Color.WHITE);
            // White, whether it is the fallback or a real swatch, is replaced by a color derived
            // from the background alone; any other color is adjusted against the background with
            // the value 150.
            if (textColor == Color.WHITE) {
                textColor = ColorStore.adjustContrast(backgroundColor, backgroundColor);
            } else {
                textColor = ColorStore.adjustContrastTo(textColor, backgroundColor, 150);
            }
            views.setTextColor(R.id.qq_text, textColor);
            views.setTextColor(R.id.title_text, textColor);
            views.setTextColor(R.id.artist_text, textColor);
            views.setImageViewBitmap(R.id.notification_cover_image, bitmap);
            views.setInt(R.id.progress_seekbar, "setColorFilter", textColor);
            views.setInt(R.id.prev_button, "setColorFilter", textColor);
            views.setInt(R.id.play_pause, "setColorFilter", textColor);
            views.setInt(R.id.next_button, "setColorFilter", textColor);
            views.setInt(R.id.close_button, "setColorFilter", textColor);
            views.setInt(R.id.white_layout, "setColorFilter", backgroundColor);
            views.setInt(R.id.notification_layout, "setBackgroundColor", backgroundColor);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(Icon.createWithResource(getContext(), R.drawable.ic_qq));
            Intent intent = context.getPackageManager().
                    getLaunchIntentForPackage(context.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            builder.setOngoing(prefs.getBoolean("music_always_notify", false) || playing);
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setContent(views);
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                builder.setChannelId("music");
                // On API 26 and up the same views fill both the collapsed and the expanded layout.
                builder.setCustomContentView(views);
                builder.setCustomBigContentView(views);
            }
            notification = builder.build();
        } else {
            return;
        }
        // The fixed id means each post replaces the previous notification instead of adding
        // another.
        notificationManager.notify(9527, notification);
    }

    /**
     * Picks the cover's vibrant color, or #333333 when it has none, passes it through darken and
     * applies it to the buttons, seek bar, lyric highlight, title and list highlight; the fallback
     * #333333 becomes #2D2D2D. It then posts the notification in the playing state.
     */
    private void applyThemeColor(Bitmap bitmap) {
        Palette palette = Palette.from(bitmap).generate();
        Palette.Swatch swatch = palette.getVibrantSwatch();
        int color = Color.parseColor("#333333");
        if (swatch != null) {
            color = swatch.getRgb();
        }
        color = darken(color);
        prevButton.setColorFilter(color);
        nextButton.setColorFilter(color);
        lrcView.setCurrentIndicateLineTextColor(color);
        playPauseView.setBgColor(color);
        progressBar.setProgressColor(color);
        progressBar.setThumbColor(color);
        progressBar.setBackgroundPaintColor(color);
        playPauseView.invalidate();
        titleText.setTextColor(color);
        // songAdapter must already exist; loadSongs creates it before updateSongInfo leads here.
        songAdapter.setHighlightColor(color);
        updateNotification(bitmap, true);
    }

    /**
     * Recreates the shared player with this panel's listeners after onDetachedFromWindow has
     * released and nulled it; an existing player is left as it is.
     */
    private void ensurePlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
        }
    }

    /**
     * Persisted with apply(), so the write happens in the background and the call does not block.
     */
    private void savePlayPosition() {
        prefs.edit().putInt("music_position", currentIndex).apply();
    }

    /**
     * Shows a song list. For id "0" it fills the shared list from the device's media store and
     * builds a local playlist record; for any other id it uses the list and currentPlaylist the
     * handler already set. It then clamps the index, shows the playlist cover and text, rebuilds
     * the adapter and its click handler, and displays the current song.
     */
    private void loadSongs(String musicId) {
        if (musicId.equals("0")) {
            songList.clear();
            songList.addAll(TimeFormatter.querySongs(context.getContentResolver()));
            Playlist playlist = new Playlist();
            playlist.coverUrl = PathUtils.defaultCoverPath();
            playlist.id = "0";
            playlist.title = "本地音乐";
            playlist.trackCount = songList.size();
            currentPlaylist = playlist;
        }
        // A saved position of 12 with a 10-song list starts at 0, and that 0 is saved.
        if (currentIndex >= songList.size()) {
            currentIndex = 0;
            savePlayPosition();
        }
        Glide.with(context)
                .load(currentPlaylist.coverUrl)
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(DensityUtil.dp(getContext(), 5), 0)))
                .into(coverImage);
        playlistNameText.setText(currentPlaylist.title);
        songCountText.setText("共" + currentPlaylist.trackCount + "首");

        // A new adapter is made on each load, holding the shared list and the current index as its
        // selection.
        songAdapter = new SongAdapter(songList, getContext(), currentIndex);
        songListView.setAdapter(songAdapter);
        songListView.setSelection(currentIndex);
        songListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        songListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the song that is already current does nothing, so it is not restarted.
                if (position == currentIndex) {
                    return;
                }
                if (position < 0 || position >= songList.size()) {
                    return;
                }
                currentIndex = position;
                savePlayPosition();
                ensurePlayer();
                // Cleared before the reset so a play request arriving before onPrepared prepares
                // the song instead of starting it.
                isPrepared = false;
                mediaPlayer.reset();
                try {
                    // Prepared asynchronously, and onPrepared starts it; an IOException from
                    // setDataSource leaves the player reset and idle while the screen still shows
                    // the tapped song.
                    mediaPlayer.setDataSource(songList.get(position).path);
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                songAdapter.setSelectedPosition(position);
                updateSongInfo(songList.get(currentIndex));
            }
        });
        // An empty list passes null, which shows the no-music state.
        updateSongInfo(songList.size() != 0 ? songList.get(currentIndex) : null);
    }

    /**
     * Downloads lyrics for a track id with a blocking call, so it must run off the UI thread. It
     * writes the lyric text, and the translation when there is one, to their files, then parses
     * them and sends code 0. Any parse or write failure after the body is read sends the no-lyrics
     * text instead, while an IOException from the request itself goes to the caller.
     */
    private void fetchLyric(String id, File lrcFile, File transFile) throws IOException {
        Request request = new Request.Builder()
                .url(apiUrl + "/lyric?id=" + id).build();
        String resp = new OkHttpClient().newCall(request).execute().body().string();
        if (resp != null) {
            try {
                JSONObject data = new JSONObject(resp);

                String lrcStr = data.getJSONObject("lrc").getString("lyric");
                // createNewFile does nothing when the file exists, and the write then appends at
                // its end; rwd mode writes content changes synchronously to storage.
                lrcFile.createNewFile();
                RandomAccessFile lrc = new RandomAccessFile(lrcFile, "rwd");
                lrc.seek(lrcFile.length());
                lrc.write(lrcStr.getBytes());
                lrc.close();

                // A tlyric version of 0 means no translation; a missing tlyric object throws and
                // takes the no-lyrics branch, although the lyric file has already been written.
                int version = data.getJSONObject("tlyric").getInt("version");
                List<LrcLine> lines;
                Message msg;
                if (version != 0) {
                    String transStr = data.getJSONObject("tlyric").getString("lyric");
                    transFile.createNewFile();
                    RandomAccessFile tl = new RandomAccessFile(transFile, "rwd");
                    tl.seek(transFile.length());
                    tl.write(transStr.getBytes());
                    tl.close();
                    // Both files now exist, which is the merge case loadLyric takes on later loads
                    // of this song.
                    lines = LrcParser.mergeLrc(lrcFile, transFile);
                    msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = lines;
                } else {
                    lines = LrcParser.parseFile(lrcFile);
                    msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = lines;
                }
                handler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = LrcParser.parseText("暂无歌词");
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Shows a song's title, artist, duration and cover, themes the panel from the cover and loads
     * its lyrics; null shows an empty no-music state instead.
     */
    private void updateSongInfo(final Song song) {
        if (song != null) {
            // The seek bar range is the song duration cast to int, so its progress values match
            // player positions.
            progressBar.setMax((int) song.duration);
            artistText.setText(song.artist);
            titleText.setText(song.title);
            durationText.setText(TimeFormatter.formatDuration(song.duration));
            // Local songs load album art by album id; remote songs load their cover URL; both
            // results also feed the theme color and the blurred background.
            Glide
                    .with(context.getApplicationContext())
                    .asBitmap()
                    .load(song.isLocal ? LocalCoverLoader.getAlbumArtUri(song.albumId) : song.coverUrl)
                    .listener(new RequestListener() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                            // A failed load falls back to the bundled image; returning true stops
                            // Glide from setting anything on discImage, so it is set here.
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qq);
                            coverBitmap = bitmap;
                            applyThemeColor(bitmap);
                            discImage.setImageBitmap(bitmap);
                            // The background shows the same bitmap blurred with radius 25 at
                            // sampling 3.
                            Glide.with(context.getApplicationContext()).load(bitmap).apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3))).into(backgroundImage);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            Bitmap bitmap = (Bitmap) resource;
                            coverBitmap = bitmap;
                            applyThemeColor(bitmap);
                            Glide.with(context.getApplicationContext()).load(bitmap).apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3))).into(backgroundImage);
                            // Returning false lets Glide place the bitmap into discImage itself.
                            return false;
                        }
                    })
                    .into(discImage);
            loadLyric(song);
            songAdapter.setSelectedPosition(currentIndex);
        } else {
            progressBar.setMax(0);
            artistText.setText("");
            titleText.setText("无音乐");
            durationText.setText("00:00");
            List<LrcLine> lines = LrcParser.parseText("无音乐");
            lrcView.setLrcData(lines);
        }
    }

    /**
     * Adds a caller-supplied view to the function panel that the expand button reveals.
     */
    public void loadFunItem(View view) {
        funPanel.addView(view);
    }

    /**
     * Second setup step: stores the context, reads settings, shows the play-mode icon, then loads
     * local songs for id "0" or fetches the saved playlist otherwise. It must run before the view
     * is attached, since attaching registers the receiver through this context.
     */
    public void loadQQContext(Context context) {
        this.context = context;

        prefs = context.getSharedPreferences("me.renberia.colorqq", Context.MODE_PRIVATE);
        apiUrl = prefs.getString("music_api_url", "http://203.0.113.10:3838");
        musicId = prefs.getString("music_id", "0");
        currentIndex = prefs.getInt("music_position", 0);
        playMode = prefs.getInt("music_state", 0);
        // Any playMode other than 0 or 1 shows the random icon.
        playModeButton.setImageResource(playMode == 0 ? R.drawable.ic_play_mode_list : 1 == playMode ? R.drawable.ic_play_mode_one : R.drawable.ic_play_mode_random);

        if (musicId.equals("0")) {
            loadSongs(musicId);
        } else {
            loadPlaylist(musicId);
        }
    }

    /**
     * Registers on the application context for the five notification actions; onDetachedFromWindow
     * unregisters the same receiver, so each attach pairs with one detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction("MUSIC_PRE");
        filter.addAction("MUSIC_PAUSE");
        filter.addAction("MUSIC_NEXT");
        filter.addAction("MUSIC_PLAY");
        filter.addAction("MUSIC_CLOSE");
        context.getApplicationContext().registerReceiver(controlReceiver, filter);
    }

    /**
     * Stops the progress loop and releases and nulls the shared player, so playback ends when the
     * panel leaves the window; ensurePlayer makes a new player on the next control.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isPrepared = false;
        // progressUpdater reposts itself to this handler, so removing it here ends the loop.
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        context.getApplicationContext().unregisterReceiver(controlReceiver);
    }

    /**
     * Only the elapsed-time text follows a drag; the player seeks on release.
     */
    @Override
    public void onSeekBarProgressChanged(CustomSeekBar seekBar) {
        currentTimeText.setText(TimeFormatter.formatDuration(seekBar.getProgress()));
    }

    /**
     * Pressing does nothing; seeking waits for release.
     */
    @Override
    public void onSeekBarPressed(CustomSeekBar seekBar) {

    }

    /**
     * The lyrics always move to the released position, but the player seeks only while it plays,
     * so a paused song keeps its old position.
     */
    @Override
    public void onSeekBarReleased(CustomSeekBar seekBar) {
        ensurePlayer();
        lrcView.updateProgress(seekBar.getProgress());
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(seekBar.getProgress());
        }
    }

    /**
     * Handles every click on the panel controls by view id; the animations move panels, and the
     * broadcasts tell the host screen which panel is in front.
     */
    @Override
    public void onClick(View v) {
        ObjectAnimator animator;
        switch (v.getId()) {
            case R.id.info_panel:
            case R.id.play_layout:
                // Showing lyrics fades out the disc area, slides the info panel up by its top
                // offset and fades the lyrics in; hiding reverses each step.
                if (!lrcShown) {
                    lrcShown = true;
                    Intent showLrc = new Intent("MUSIC_SHOW_LRC");
                    context.sendBroadcast(showLrc);
                    topLayout.setClickable(false);
                    animator = ObjectAnimator.ofFloat(topLayout, "alpha", 1f, 0f);
                    animator.setDuration(200);
                    animator.start();
                    // Measured at each show, so the slide ends with the panel at its parent's top,
                    // and hiding reuses the same value.
                    infoPanelHeight = infoPanel.getTop();
                    animator = ObjectAnimator.ofFloat(infoPanel, "translationY", 0f, -infoPanelHeight);
                    animator.setDuration(300);
                    animator.start();
                    animator = ObjectAnimator.ofFloat(lrcView, "alpha", 0f, 1f);
                } else {
                    lrcShown = false;
                    Intent hideLrc = new Intent("MUSIC_HIDE_LRC");
                    context.sendBroadcast(hideLrc);
                    topLayout.setClickable(true);
                    animator = ObjectAnimator.ofFloat(infoPanel, "translationY", -infoPanelHeight, 0f);
                    animator.setDuration(300);
                    animator.start();
                    animator = ObjectAnimator.ofFloat(lrcView, "alpha", 1f, 0f);
                    animator.setDuration(500);
                    animator.start();
                    animator = ObjectAnimator.ofFloat(topLayout, "alpha", 0f, 1f);
                }
                // Starts the last animator built in whichever branch ran: the lyric fade-in when
                // showing, or the disc-area fade-in when hiding.
                animator.setDuration(500);
                animator.start();
                break;
            case R.id.expand_button:
                // The mask is shown first so a tap outside the panel closes it.
                funPanelMask.setVisibility(VISIBLE);
                funPanelHeight = funPanel.getTop();
                animator = ObjectAnimator.ofFloat(funPanel, "translationY", funPanelHeight, 0f);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(funPanel, "alpha", 0f, 1f);
                AnimatorSet set = new AnimatorSet();
                set.play(animator).with(alpha);
                set.setDuration(300);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The panel becomes visible only when the animation starts, so it is not
                        // seen at its old position first.
                        funPanel.setVisibility(VISIBLE);
                    }
                });
                set.start();
                break;
            case R.id.right_right_mask:
                funPanelMask.setVisibility(GONE);
                // Slides out only if it is visible, and it is hidden once the slide ends.
                if (funPanel.getVisibility() == VISIBLE) {
                    animator = ObjectAnimator.ofFloat(funPanel, "translationY", 0f, funPanelHeight);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            funPanel.setVisibility(GONE);
                        }
                    });
                    animator.setDuration(300);
                    animator.start();
                }
                break;
            case R.id.play_mode:
                // Cycles 0, 1, 2 and back to 0, saving each choice under music_state.
                if (playMode == 0) {
                    playMode = 1;
                    playModeButton.setImageResource(R.drawable.ic_play_mode_one);
                    prefs.edit().putInt("music_state", playMode).apply();
                    Toast.makeText(getContext(), "单曲循环", Toast.LENGTH_SHORT).show();
                } else if (playMode == 1) {
                    playMode = 2;
                    prefs.edit().putInt("music_state", playMode).apply();
                    playModeButton.setImageResource(R.drawable.ic_play_mode_random);
                    Toast.makeText(getContext(), "随机播放", Toast.LENGTH_SHORT).show();
                } else if (playMode == 2) {
                    playMode = 0;
                    prefs.edit().putInt("music_state", playMode).apply();
                    playModeButton.setImageResource(R.drawable.ic_play_mode_list);
                    Toast.makeText(getContext(), "列表循环", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.prev_button:
                playPrevious();
                break;
            case R.id.next_button:
                playNext();
                break;
            case R.id.list_button:
                songListView.setSelection(currentIndex);
                if (songListMask.getVisibility() == GONE) {
                    songListMask.setVisibility(VISIBLE);
                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    int height = wm.getDefaultDisplay().getHeight();
                    // Slides up from half the display height, the panel height set in
                    // setupSongListPanel.
                    animator = ObjectAnimator.ofFloat(songListPanel, "translationY", height / 2, 0);
                    ObjectAnimator alpha2 = ObjectAnimator.ofFloat(songListPanel, "alpha", 0f, 1f);
                    AnimatorSet set2 = new AnimatorSet();
                    set2.play(animator).with(alpha2);
                    set2.setDuration(300);
                    set2.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            songListPanel.setVisibility(VISIBLE);
                        }
                    });
                    set2.start();
                }
                // The show-list broadcast is sent only while the lyrics are not shown.
                if (!lrcShown) {
                    Intent showList = new Intent("MUSIC_SHOW_LIST");
                    context.sendBroadcast(showList);
                }
                break;
            case R.id.left_song_list_mask:
                songListMask.setVisibility(GONE);
                if (songListPanel.getVisibility() == VISIBLE) {
                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    int height = wm.getDefaultDisplay().getHeight();
                    animator = ObjectAnimator.ofFloat(songListPanel, "translationY", 0, height / 2);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            songListPanel.setVisibility(GONE);
                        }
                    });
                    animator.setDuration(300);
                    animator.start();
                    if (!lrcShown) {
                        Intent hideList = new Intent("MUSIC_HIDE_LIST");
                        context.sendBroadcast(hideList);
                    }
                }
                break;
            case R.id.add_playlist_button:
                final LinearLayout linearLayout = getEditView();
                final EditText editText = (EditText) linearLayout.getChildAt(0);
                new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("歌单")
                        .setView(linearLayout)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String text = editText.getText().toString();
                                if (text.isEmpty()) {
                                    return;
                                }
                                // Group 2 takes the digits after playlist?id= or playlist/, at
                                // least two digits with no leading zero: text containing
                                // playlist?id=12345 gives 12345, while playlist/7 does not match
                                // and nothing loads.
                                Pattern pattern = Pattern.compile(".*music\\.163\\.com/.*playlist(\\?id=|/)([1-9][0-9]+).*");
                                Matcher matcher = pattern.matcher(text);
                                if (matcher.find()) {
                                    String playlistId = matcher.group(2);
                                    QQSettingMeMusic.this.loadPlaylist(playlistId);
                                }
                            }
                        })
                        .setNegativeButton("取消", null)
                        .setNeutralButton("本地音乐", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Rebuilds from the media store first, then records id "0" and the
                                // index that loadSongs may have clamped.
                                loadSongs("0");
                                musicId = "0";
                                savePlayPosition();
                                prefs.edit().putString("music_id", "0").apply();
                            }
                        })
                        .create()
                        .show();
                break;
        }
    }

    /**
     * Single-loop mode restarts the finished player without preparing it again; other modes move
     * on through playNext, which picks the next or a random index. An empty list does nothing.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (songList.size() != 0) {
            if (playMode == 1) {
                mediaPlayer.start();
            } else {
                playNext();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(context, "错误：" + what + "to" + extra + "\n请检查网络情况或该音乐是否拥有版权。", Toast.LENGTH_SHORT).show();
        // Returning false makes MediaPlayer call onCompletion next. In list or random mode an
        // error therefore moves on to the next song; in single-loop mode the error is kept, so
        // the failed player is not started again.
        return playMode == 1;
    }

    /**
     * Marks the song prepared, starts it and refreshes the notification; the rotation and progress
     * loop start only if the play/pause view is not already in its playing state.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        mediaPlayer.start();
        updateNotification(coverBitmap, true);
        if (!playPauseView.isPlaying()) {
            playPauseView.startRotation();
            handler.post(progressUpdater);
        }
    }

    /**
     * Every 300 ms, while the player plays, copies its position to the seek bar, time text and
     * lyrics and keeps the disc turning. It reposts itself even while paused, so it runs until it
     * is removed from the handler.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                int position = mediaPlayer.getCurrentPosition();
                progressBar.setProgress(position);
                currentTimeText.setText(TimeFormatter.formatDuration(position));
                lrcView.updateProgress(position);
                // isStarted is false only before the first start; after that, a paused animator is
                // resumed so the disc keeps its angle.
                if (!discRotateAnimator.isStarted()) {
                    discRotateAnimator.start();
                } else {
                    if (discRotateAnimator.isPaused()) {
                        discRotateAnimator.resume();
                    }
                }
            }
            handler.postDelayed(this, 300);
        }
    };

    /**
     * Steps back one song in list and single-loop modes, wrapping from the first song to the last,
     * or picks a random index in random mode, then resets, prepares and shows that song. With 5
     * songs, index 0 becomes 5 and then 4.
     */
    public void playPrevious() {
        ensurePlayer();
        if (songList.size() != 0) {
            // The new song is prepared only once onPrepared has run.
            isPrepared = false;
            // Single-loop mode also steps on a manual skip; only completion repeats a song.
            if (playMode == 1 || playMode == 0) {
                if (currentIndex == 0) {
                    currentIndex = songList.size();
                }
                currentIndex--;
                savePlayPosition();
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(songList.get(currentIndex).path);
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (playMode == 2) {
                // Random may pick the current index again, and that song is then prepared again
                // from the start.
                currentIndex = new Random().nextInt(songList.size());
                savePlayPosition();
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(songList.get(currentIndex).path);
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
            updateSongInfo(songList.get(currentIndex));
        }
    }

    /**
     * Advances one song in list and single-loop modes, wrapping from the last song to the first,
     * so index 4 of 5 becomes 5 and then 0; random mode draws any index from 0 to size minus 1.
     */
    public void playNext() {
        ensurePlayer();
        if (songList.size() != 0) {
            // The new song is prepared only once onPrepared has run, so a play request arriving in
            // between prepares again instead of starting a player that is still preparing.
            // onPrepared then updates the notification for the new song.
            isPrepared = false;
            if (playMode == 1 || playMode == 0) {
                currentIndex++;
                if (currentIndex >= songList.size()) {
                    currentIndex = 0;
                }
                savePlayPosition();
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(songList.get(currentIndex).path);
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (playMode == 2) {
                // Uses the same random draw as playPrevious, so next and previous behave alike in
                // random mode.
                currentIndex = new Random().nextInt(songList.size());
                savePlayPosition();
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(songList.get(currentIndex).path);
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
            updateSongInfo(songList.get(currentIndex));
        }
    }

    /**
     * Clicking the lyric indicator line while lyrics are shown acts like tapping the info panel,
     * which hides them.
     */
    @Override
    public void onIndicatorLineClicked() {
        if (lrcShown) {
            infoPanel.performClick();
        }
    }

    /**
     * Pauses playback, stops the progress loop and the disc, and posts a paused notification; with
     * nothing playing, only the loop, disc and notification change.
     */
    @Override
    public void onPauseRequested() {
        ensurePlayer();
        // A player that is still preparing cannot pause; onPrepared starts it.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progressUpdater);
        discRotateAnimator.pause();
        updateNotification(coverBitmap, false);
    }

    /**
     * Starts a prepared song at once; otherwise it prepares the current song from scratch so
     * onPrepared starts it, and either way the progress loop is posted. With an empty list only
     * the notification is refreshed, which posts nothing unless a song was prepared.
     */
    @Override
    public void onPlayRequested() {
        ensurePlayer();
        if (songList.size() != 0) {
            if (!isPrepared) {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(songList.get(currentIndex).path);
                    mediaPlayer.prepareAsync();
                    // isPrepared is set in onPrepared: a second play tap while preparing prepares
                    // again instead of starting a player that is still preparing.
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mediaPlayer.start();
            }
            handler.post(progressUpdater);
        }
        updateNotification(coverBitmap, true);
    }

    /**
     * Seeks to a tapped lyric time only while the player plays, then refreshes the notification
     * with the player's actual play state.
     */
    @Override
    public void onLrcSeek(long time, String text) {
        ensurePlayer();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo((int) time);
        }
        updateNotification(coverBitmap, mediaPlayer.isPlaying());
    }


}
