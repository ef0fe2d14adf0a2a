/*
 * Holds static sample data for the friend circle: emoji codes paired with drawables, nicknames,
 * comment and moment texts, publish times, sources, and generated picture URIs.
 */
package app.config;

import cn.telrirex.magicBeauty.R;

/**
 * The fixed sample data of the friend circle: emoji sets, names, texts and pictures. Pictures are
 * the app's own placeholder drawables, as android.resource URIs that Glide loads.
 */
public final class ImageUrls {

    /**
     * The prefix of a drawable URI: the package, then "/drawable/", so a name appended to it gives
     * a resource URI.
     */
    private static final String PICTURE = "android.resource://" + BuildConfig.APPLICATION_ID + "/drawable/";

    /** The small emojis: the code each inserts into the text, and its drawable. */
    public static final String[] firstSetUrls = {"[生气]", "[微笑]", "[大哭]", "[惊讶]", "[害羞]", "[得意]",
            "[睡觉]", "[调皮]"};
    /**
     * Same order and length as firstSetUrls: the code at index i is shown with the drawable at
     * index i. secondSetIndexes pairs with secondSetUrls in the same way.
     */
    public static final int[] firstSetIndexes = {R.drawable.emoji_01_angry, R.drawable.emoji_02_smile,
            R.drawable.emoji_03_cry, R.drawable.emoji_04_surprise, R.drawable.emoji_05_shy,
            R.drawable.emoji_06_proud, R.drawable.emoji_07_sleep, R.drawable.emoji_08_naughty};

    /** The big emojis. */
    public static final String[] secondSetUrls = {"[爱心]", "[点赞]", "[玫瑰]", "[太阳]"};
    public static final int[] secondSetIndexes = {R.drawable.emoji_09_heart, R.drawable.emoji_10_like,
            R.drawable.emoji_11_rose, R.drawable.emoji_12_sun};

    /** Nicknames. */
    public static final String[] sampleUrls = {"小明", "小红", "阿强", "丽丽", "大伟", "晓雪", "老王", "子涵",
            "浩然", "思琪", "一鸣", "雨桐", "俊杰", "梦瑶", "志远", "欣怡", "天佑", "佳慧", "宇航", "诗涵",
            "建国", "秀英", "文博", "若曦", "明轩", "静怡", "嘉豪", "紫萱", "睿泽", "可馨"};

    /** Comment texts. */
    public static final String[] sampleContents = {"好漂亮！", "羡慕了", "这是哪里？", "下次带上我", "哈哈哈",
            "太好看了", "周末一起去吧", "拍得真好", "好久不见", "想你们了", "赞一个", "真不错",
            "什么时候回来？", "好吃吗？", "我也想去", "风景真美", "加油！", "厉害了", "笑死我了", "同感",
            "在哪买的？", "祝贺祝贺", "辛苦了", "好开心", "下次一起", "看起来很舒服", "真巧", "收藏了",
            "学到了", "晚安"};

    /** Moment texts. */
    public static final String[] headings = {"今天天气真好，出去走走。", "周末和朋友们一起爬山，累并快乐着！",
            "新学的菜，味道还不错。", "加班到深夜，明天继续努力。", "海边的日落，美得不像话。",
            "读完了一本好书，推荐给大家。", "第一次尝试做蛋糕，成功了！", "雨后的城市格外清新。",
            "和家人一起过节，幸福。", "新的一年，新的开始，愿一切顺利，身体健康，万事如意，心想事成，"
                    + "所有的努力都有回报，所有的期待都能实现，所有的梦想都能成真，所有的朋友都平安喜乐。"};

    /** Avatars and pictures. */
    public static final String[] names = pictures(50);
    /**
     * names has 50 entries and urls has 300, but both cycle through the same four drawables.
     */
    public static final String[] urls = pictures(300);

    /** Publish times. */
    public static final String[] publishTimes = {"刚刚", "1分钟前", "3分钟前", "5分钟前", "10分钟前", "半小时前",
            "1小时前", "2小时前", "3小时前", "5小时前", "昨天", "2天前", "3天前", "4天前", "5天前", "6天前",
            "1周前", "2周前", "3周前", "1个月前"};

    /** Sources. */
    public static final String[] sources = {"来自手机", "来自平板", "来自电脑", "来自网页", "来自相机",
            "来自相册", "来自小程序", "来自视频号", "来自音乐", "来自读书", "来自运动", "来自游戏",
            "来自地图", "来自公众号", "来自直播", "来自小说", "来自美食", "来自旅行", "来自天气", "来自日历"};

    private static String[] pictures(int count) {
        String[] pictures = new String[count];
        for (int i = 0; i < count; i++) {
            // i % 4 + 1 runs 1, 2, 3, 4, 1 and so on, so index 5 gets picture_2 and index 299 gets
            // picture_4.
            pictures[i] = PICTURE + "picture_" + (i % 4 + 1);
        }
        return pictures;
    }
}
