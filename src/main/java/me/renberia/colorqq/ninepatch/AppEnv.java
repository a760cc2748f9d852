package me.renberia.colorqq.ninepatch;

import android.content.Context;
import android.content.res.Resources;

/**
 * 宿主 QQ 的资源 id，在宿主的 Application 创建后按名字查出（各版本的数值不同）。
 */
public class AppEnv {

    /** The theme's title bar colour, the one skin_color_title_immersive_bar.xml sets. */
    public static int THEME_BG_COLOR;
    public static int defaultColorRes;
    /** The theme's title bar image. */
    public static int THEME_BG_DRAWABLE;
    /** The title bar whose background the theme replaces. */
    public static int TARGET_VIEW_ID;
    public static int TROOP_CONTAINER_ID;
    public static int searchButtonId;
    public static int searchListId;
    public static int searchRowId;

    /**
     * getIdentifier returns 0 for a name the host lacks, so any of these fields can be 0 after
     * init.
     */
    public static void init(Context context) {
        Resources res = context.getResources();
        String host = context.getPackageName();
        THEME_BG_COLOR = res.getIdentifier("skin_color_title_immersive_bar", "color", host);
        // Starts out equal to THEME_BG_COLOR.
        defaultColorRes = THEME_BG_COLOR;
        THEME_BG_DRAWABLE = res.getIdentifier("skin_header_bar_bg", "drawable", host);
        TARGET_VIEW_ID = res.getIdentifier("rlCommenTitle", "id", host);
        TROOP_CONTAINER_ID = res.getIdentifier("root", "id", host);
        searchButtonId = res.getIdentifier("ivTitleBtnRightImage", "id", host);
        searchListId = res.getIdentifier("recent_chat_list", "id", host);
        searchRowId = res.getIdentifier("search_box", "id", host);
    }
}
