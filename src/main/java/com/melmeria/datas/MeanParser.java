package com.melmeria.datas;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import speech.search.CategoryType;
import speech.search.ChineseNumerals;
import speech.search.JumpApp;
import speech.search.MeanType;
import speech.search.PlayerAction;
import speech.search.Segment;
import speech.search.VoiceTarget;

/**
 * The meaning of one recognised voice request and the state of its result paging.
 *
 * parseMean reads the (simplified Chinese) text with a small command grammar:
 * - a play-control phrase alone ("暂停", "下一个台", "NEXT CHANNEL"...) gives MEAN_PLAY_CTRL with
 *   the PlayerAction; UP is the next channel and DOWN the previous one, as on the live screen's keys;
 * - an app name, with or without an opening verb ("打开直播", "回看"), gives MEAN_JUMP_OTH_APP with
 *   the JumpApp name as jumpAppName and an empty package (the screens look it up in app_pck_arr);
 * - a channel number ("第五台", "12频道", "频道3", "换到八", or a bare number on the live screen)
 *   gives MEAN_NUM_SWITCH with the number as itemIndex;
 * - anything else names what to open: MEAN_OPEN with category type CATEGORY_OTH, the title and an
 *   optional category ("体育类", "体育类的新闻综合", "李文的电影"); SpeechManager then searches the
 *   speech index for it;
 * - empty text, or an opening verb with nothing after it, gives MEAN_UNKNOWN.
 * Polite words around the request ("请", "帮我", "一下", "吧"...) are ignored, Latin letters are
 * upper-cased (the index stores upper case).
 */
public class MeanParser implements Parcelable {

    /** Leading words that carry no meaning. */
    private static final String[] POLITE_HEADS = {"麻烦你", "麻烦", "请你", "请", "帮我", "给我", "替我", "PLEASE "};
    /** Trailing words that carry no meaning. */
    private static final String[] POLITE_TAILS = {"好不好", "好吗", "谢谢", "一下", "吧", "呢", "啊", "呀", "吗", "哦", " PLEASE"};

    /** Play-control phrases, one row per action of PLAY_CTRL_ACTIONS. */
    private static final String[][] PLAY_CTRL_WORDS = {
            {"快进", "向前快进", "FAST FORWARD", "FORWARD"},
            {"快退", "后退", "倒退", "REWIND"},
            {"暂停", "暂停播放", "PAUSE"},
            {"停止", "停止播放", "STOP"},
            {"继续", "继续播放", "恢复播放", "RESUME", "CONTINUE"},
            {"播放", "开始播放", "PLAY"},
            {"重播", "重新播放", "从头播放", "REPLAY"},
            {"放大", "全屏", "全屏播放", "ZOOM IN", "FULL SCREEN"},
            {"缩小", "小屏", "退出全屏", "ZOOM OUT"},
            {"下一个", "下一台", "下一个台", "下个台", "下一频道", "下一个频道", "下个频道", "换台", "换个台", "下一集",
                    "NEXT", "NEXT CHANNEL", "CHANNEL UP"},
            {"上一个", "上一台", "上一个台", "上个台", "上一频道", "上一个频道", "上个频道", "上一集",
                    "PREVIOUS", "PREVIOUS CHANNEL", "CHANNEL DOWN"},
            {"退出", "退出播放", "返回", "关闭", "EXIT", "BACK", "CLOSE"}
    };
    /**
     * Same order as the rows of PLAY_CTRL_WORDS: findPlayCtrl gives action i for a word of row i,
     * so a new row there needs its action at the same place here.
     */
    private static final PlayerAction[] PLAY_CTRL_ACTIONS = {
            PlayerAction.FORWARD, PlayerAction.REWIND, PlayerAction.PAUSE, PlayerAction.STOP, PlayerAction.RESUME,
            PlayerAction.PLAY, PlayerAction.RE_PLAY, PlayerAction.SCALE_BIG, PlayerAction.SCALE_SMALL,
            PlayerAction.UP, PlayerAction.DOWN, PlayerAction.EXIT
    };

    /** Opening verbs before what to open or watch; longest first. */
    private static final String[] OPEN_VERBS = {"我想要看", "我要看", "我想看", "我要听", "我想听", "打开", "进入", "启动",
            "播放", "收看", "观看", "搜索", "查找", "找一下", "来一个", "来个", "来点", "看",
            "I WANT TO WATCH ", "SEARCH FOR ", "OPEN ", "PLAY ", "WATCH ", "SEARCH ", "FIND ", "SHOW ", "START "};
    /** Switching verbs: like OPEN_VERBS, and a bare number after them is a channel number. */
    private static final String[] SWITCH_VERBS = {"切换到", "切换至", "切换", "切到", "换到", "换成", "转到", "跳到", "调到",
            "回到", "去", "SWITCH TO ", "CHANGE TO ", "GO TO ", "TURN TO "};

    /** App names, one row per app of APP_TARGETS. */
    private static final String[][] APP_WORDS = {
            {"直播", "电视直播", "直播电视", "直播频道", "电视", "LIVE", "LIVE TV"},
            {"点播", "视频点播", "影视点播", "影视", "VOD", "VIDEO ON DEMAND"},
            {"回看", "回放", "电视回看", "节目回看", "时移", "PLAYBACK", "CATCH UP", "CATCHUP"}
    };
    /**
     * Same order as the rows of APP_WORDS; findApp pairs row i with app i.
     */
    private static final JumpApp[] APP_TARGETS = {JumpApp.LIVE, JumpApp.VOD, JumpApp.PLAYBACK};

    /** Words before a channel number ("第五台", "频道3", "CHANNEL 3"). */
    private static final String[] NUMBER_HEADS = {"第", "频道", "CHANNEL"};
    /** Words after a channel number ("5台", "五频道", "12号"). */
    private static final String[] NUMBER_TAILS = {"台", "个台", "频道", "个频道", "号", "号台", "号频道", "套"};

    /** "体育类", "体育分类", "体育类节目": a category only. */
    private static final Pattern CATEGORY_ONLY = Pattern.compile("^(.+?)(分类|类别|类型|类的节目|类节目|类频道|类)$");
    /** "体育类的新闻综合": a category and a title. */
    private static final Pattern CATEGORY_TITLE = Pattern.compile("^(.+?)(分类|类别|类型|类)(里面的|里的|中的|的)(.+)$");
    /** "李文的电影": a title (an actor, director, area...) and the kind of media. */
    private static final Pattern TITLE_KIND = Pattern.compile("^(.+?)的(电影|电视剧|连续剧|综艺|动漫|动画片|纪录片|节目|片子|影片|频道)$");
    /** Kinds of TITLE_KIND that name no category. */
    private static final String[] GENERIC_KINDS = {"节目", "片子", "影片", "频道"};

    /**
     * Fixed at construction. When it is LIVE, a bare number counts as a channel number.
     */
    private JumpApp mainAppType;
    private MeanType meanType;
    private CategoryType categoryType;
    private VoiceTarget voiceTarget;
    private PlayerAction playCtrlType;
    private String srcText;
    private String title;
    private String category;
    private String timestamp;
    private String queryDBCon;
    private int itemNum;
    private int dbLimit;
    private int pageNum;
    private int pageIndex;
    private int itemIndex;
    private String titleTextTypeName;
    private String jumpAppName;
    private String jumpAppPck;

    /** mode: the screen the request comes from (ALL for the home screen). */
    public MeanParser(JumpApp mode) {
        this.mainAppType = mode;
    }

    /** Reads the meaning of text (see the class comment) and returns the meaning type. */
    public MeanType parseMean(String text) {
        // Only meanType is reset here; the other fields keep what an earlier parse set unless this
        // one overwrites them.
        srcText = text;
        meanType = MeanType.MEAN_UNKNOWN;
        // Normalize comes first because the polite words are matched on upper-cased text with
        // single spaces: "please stop" becomes "PLEASE STOP" and then "STOP".
        String request = stripPolite(normalize(text));
        if (request.isEmpty()) {
            return meanType;
        }

        // Play control is matched against the whole request before the verbs, so "播放" alone is
        // PLAY, while "播放新闻" opens "新闻".
        PlayerAction action = findPlayCtrl(request);
        if (action != null) {
            playCtrlType = action;
            meanType = MeanType.MEAN_PLAY_CTRL;
            return meanType;
        }

        boolean switching = false;
        String object = request;
        // Switching verbs are tried first. A request that starts with one lets a bare number after
        // it count as a channel ("换到八").
        String verb = findHead(request, SWITCH_VERBS);
        if (verb != null) {
            switching = true;
        } else {
            verb = findHead(request, OPEN_VERBS);
        }
        if (verb != null) {
            // Polite words right after the verb are dropped as well. If nothing is left, meanType
            // is still MEAN_UNKNOWN.
            object = stripPolite(request.substring(verb.length()));
            if (object.isEmpty()) {
                return meanType;
            }
        }

        // The object must be exactly an app name: "直播" jumps, but "直播新闻" does not.
        JumpApp app = findApp(object);
        if (app != null) {
            voiceTarget = VoiceTarget.APP;
            title = object;
            jumpAppName = app.name();
            jumpAppPck = "";
            meanType = MeanType.MEAN_JUMP_OTH_APP;
            return meanType;
        }

        // A bare number counts only after a switching verb or on the live screen. On another
        // screen, "5" falls through to MEAN_OPEN with the title "5".
        int number = findChannelNumber(object, switching || mainAppType == JumpApp.LIVE);
        if (number >= 0) {
            title = object;
            itemIndex = number;
            meanType = MeanType.MEAN_NUM_SWITCH;
            return meanType;
        }

        voiceTarget = VoiceTarget.MEDIA_MOVIE_CHAL;
        Matcher m;
        // The order matters: here "体育类的电影" is category 体育 with title 电影, where TITLE_KIND would
        // make 体育类 the title.
        if ((m = CATEGORY_TITLE.matcher(object)).matches()) {
            category = m.group(1);
            title = m.group(4);
        } else if ((m = CATEGORY_ONLY.matcher(object)).matches()) {
            category = m.group(1);
        } else if ((m = TITLE_KIND.matcher(object)).matches()) {
            title = m.group(1);
            String kind = m.group(2);
            // Both series words give the one category 电视剧 and the series target.
            if ("电视剧".equals(kind) || "连续剧".equals(kind)) {
                voiceTarget = VoiceTarget.MEDIA_SERIES;
                kind = "电视剧";
            }
            // A generic kind sets no category: "李文的节目" is only the title 李文.
            if (!contains(GENERIC_KINDS, kind)) {
                category = kind;
            }
        } else {
            title = object;
        }
        categoryType = CategoryType.CATEGORY_OTH;
        meanType = MeanType.MEAN_OPEN;
        return meanType;
    }

    /** Upper case; spaces trimmed, runs of spaces made one, spaces next to Chinese dropped; end punctuation dropped. */
    private static String normalize(String text) {
        if (text == null) {
            return "";
        }
        // Locale.ROOT keeps the result independent of the device language. \p{Z} also covers the
        // full-width space that \s misses.
        String s = text.toUpperCase(Locale.ROOT)
                .replaceAll("[\\p{Z}\\s]+", " ")
                .replaceAll("^[\\p{P}\\p{Z}\\s]+|[\\p{P}\\p{Z}\\s]+$", "");
        // Spaces next to an ideograph go, while spaces between Latin words or digits stay: "我要看
        // CCTV 5" becomes "我要看CCTV 5".
        return s.replaceAll("(?<=[\\u4e00-\\u9fa5]) | (?=[\\u4e00-\\u9fa5])", "");
    }

    private static String stripPolite(String s) {
        boolean changed = true;
        // Repeats until nothing changes, so stacked words all go: "请帮我暂停一下吧" becomes "帮我暂停一下",
        // then "暂停".
        while (changed && !s.isEmpty()) {
            changed = false;
            String head = findHead(s, POLITE_HEADS);
            // A word is removed only when something remains after it, so "请" or "吧" alone is kept.
            if (head != null && head.length() < s.length()) {
                s = s.substring(head.length()).trim();
                changed = true;
            }
            // At most one tail is removed per round, in list order, so a longer tail must come
            // before a shorter tail it ends with ("好吗" before "吗").
            for (String tail : POLITE_TAILS) {
                if (s.endsWith(tail) && tail.length() < s.length()) {
                    s = s.substring(0, s.length() - tail.length()).trim();
                    changed = true;
                    break;
                }
            }
        }
        return s;
    }

    /** The longest of words that s starts with, or null. */
    private static String findHead(String s, String[] words) {
        String found = null;
        for (String w : words) {
            // The longest match wins whatever the list order is, so "请你" is taken over "请".
            if (s.startsWith(w) && (found == null || w.length() > found.length())) {
                found = w;
            }
        }
        return found;
    }

    private static boolean contains(String[] words, String s) {
        for (String w : words) {
            if (w.equals(s)) {
                return true;
            }
        }
        return false;
    }

    private static PlayerAction findPlayCtrl(String s) {
        for (int i = 0; i < PLAY_CTRL_WORDS.length; i++) {
            if (contains(PLAY_CTRL_WORDS[i], s)) {
                return PLAY_CTRL_ACTIONS[i];
            }
        }
        return null;
    }

    private static JumpApp findApp(String s) {
        for (int i = 0; i < APP_WORDS.length; i++) {
            if (contains(APP_WORDS[i], s)) {
                return APP_TARGETS[i];
            }
        }
        return null;
    }

    /**
     * The channel number that s names, or -1. s is cut into number and word segments; accepted are
     * [head][number][tail?], [number][tail] and, when bareAllowed, [number] alone.
     */
    private static int findChannelNumber(String s, boolean bareAllowed) {
        List<Segment> segments = splitNumbers(s);
        int size = segments.size();
        // More than three segments cannot be [head][number][tail].
        if (size == 0 || size > 3) {
            return -1;
        }
        int numIndex = -1;
        for (int i = 0; i < size; i++) {
            if (segments.get(i).isNumber) {
                // A second numeral run rejects the text, for example "5台6".
                if (numIndex >= 0) {
                    return -1;
                }
                numIndex = i;
            }
        }
        if (numIndex < 0) {
            return -1;
        }
        // Trimmed because a Latin head keeps its space: "CHANNEL 3" splits into "CHANNEL " and
        // "3".
        boolean hasHead = numIndex == 1 && contains(NUMBER_HEADS, segments.get(0).text.trim());
        boolean hasTail = numIndex == size - 2 && contains(NUMBER_TAILS, segments.get(size - 1).text.trim());
        boolean ok;
        if (numIndex == 0) {
            // A number followed by a word needs that word to be a tail: "5套" gives 5, but "5集"
            // gives -1.
            ok = size == 1 ? bareAllowed : size == 2 && hasTail;
        } else {
            // A number that is not first needs a head before it, so it can only be second: "第5"
            // and "第5台" pass, but "第5集" fails.
            ok = hasHead && (size == 2 || hasTail);
        }
        return ok ? toNumber(segments.get(numIndex).text) : -1;
    }

    /** Cuts s into runs of numeral characters (ASCII or full-width digits, Chinese numerals) and runs of other characters. */
    private static List<Segment> splitNumbers(String s) {
        List<Segment> segments = new ArrayList<>();
        Segment current = null;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean isNum = isNumeral(c);
            if (current == null || current.isNumber != isNum) {
                current = new Segment(i, String.valueOf(c));
                current.isNumber = isNum;
                segments.add(current);
            } else {
                current.text = current.text + c;
            }
        }
        return segments;
    }

    private static boolean isNumeral(char c) {
        // Full-width digits count too; toNumber turns them into ASCII digits.
        return (c >= '0' && c <= '9') || (c >= '０' && c <= '９')
                || ChineseNumerals.chineseNumerals.containsKey(String.valueOf(c));
    }

    /**
     * Value of a numeral run: digits as written ("12"), Chinese numerals with units ("十二" 12,
     * "一百零五" 105) or read digit by digit without units ("一二" 12). -1 when it is too large.
     */
    private static int toNumber(String text) {
        StringBuilder digits = new StringBuilder();
        boolean hasUnit = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '０' && c <= '９') {
                c = (char) (c - '０' + '0');
            }
            if (c >= '0' && c <= '9') {
                digits.append(c);
                continue;
            }
            Integer value = (Integer) ChineseNumerals.chineseNumerals.get(String.valueOf(c));
            // A value of 10 or more is a unit; then the second pass below is used instead of
            // reading digit by digit.
            if (value >= 10) {
                hasUnit = true;
            }
            digits.append(value < 10 ? (char) ('0' + value) : 'u');
        }
        try {
            if (!hasUnit) {
                // More than nine digits gives -1, so parseInt cannot overflow; 999999999 is the
                // largest value accepted.
                return digits.length() > 9 ? -1 : Integer.parseInt(digits.toString());
            }
            long total = 0, section = 0, number = 0;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                Integer value = c >= '0' && c <= '9' ? Integer.valueOf(c - '0')
                        : c >= '０' && c <= '９' ? Integer.valueOf(c - '０')
                        : (Integer) ChineseNumerals.chineseNumerals.get(String.valueOf(c));
                if (value < 10) {
                    number = number * 10 + value;
                } else if (value == 10000) {
                    total += (section + number) * 10000;
                    section = 0;
                    number = 0;
                } else {
                    // A unit multiplies the digits before it, or 1 when there are none, so "十二" is
                    // 1×10 + 2.
                    section += (number == 0 ? 1 : number) * value;
                    number = 0;
                }
            }
            long result = total + section + number;
            // Summed in long, so a result above Integer.MAX_VALUE gives -1 instead of wrapping.
            return result > Integer.MAX_VALUE ? -1 : (int) result;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public JumpApp getMainAppType() {
        return mainAppType;
    }

    public MeanType getMeanType() {
        return meanType;
    }

    public void setMeanType(MeanType meanType) {
        this.meanType = meanType;
    }

    public CategoryType getCategoryType() {
        return categoryType;
    }

    public PlayerAction getPlayCtrlType() {
        return playCtrlType;
    }

    public void setSrcText(String srcText) {
        this.srcText = srcText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getQueryDBCon() {
        return queryDBCon;
    }

    public void setQueryDBCon(String queryDBCon) {
        this.queryDBCon = queryDBCon;
    }

    public int getItemNum() {
        return itemNum;
    }

    public void setItemNum(int itemNum) {
        this.itemNum = itemNum;
    }

    public int getDbLimit() {
        return dbLimit;
    }

    public void setDbLimit(int dbLimit) {
        this.dbLimit = dbLimit;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public String getTitleTextTypeName() {
        return titleTextTypeName;
    }

    public void setTitleTextTypeName(String titleTextTypeName) {
        this.titleTextTypeName = titleTextTypeName;
    }

    public String getJumpAppName() {
        return jumpAppName;
    }

    public void setJumpAppName(String jumpAppName) {
        this.jumpAppName = jumpAppName;
    }

    public String getJumpAppPck() {
        return jumpAppPck;
    }

    public void setJumpAppPck(String jumpAppPck) {
        this.jumpAppPck = jumpAppPck;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; change both together.
     */
    protected MeanParser(Parcel in) {
        mainAppType = readEnum(in, JumpApp.class);
        meanType = readEnum(in, MeanType.class);
        categoryType = readEnum(in, CategoryType.class);
        voiceTarget = readEnum(in, VoiceTarget.class);
        playCtrlType = readEnum(in, PlayerAction.class);
        srcText = in.readString();
        title = in.readString();
        category = in.readString();
        timestamp = in.readString();
        queryDBCon = in.readString();
        itemNum = in.readInt();
        dbLimit = in.readInt();
        pageNum = in.readInt();
        pageIndex = in.readInt();
        itemIndex = in.readInt();
        titleTextTypeName = in.readString();
        jumpAppName = in.readString();
        jumpAppPck = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeEnum(dest, mainAppType);
        writeEnum(dest, meanType);
        writeEnum(dest, categoryType);
        writeEnum(dest, voiceTarget);
        writeEnum(dest, playCtrlType);
        dest.writeString(srcText);
        dest.writeString(title);
        dest.writeString(category);
        dest.writeString(timestamp);
        dest.writeString(queryDBCon);
        dest.writeInt(itemNum);
        dest.writeInt(dbLimit);
        dest.writeInt(pageNum);
        dest.writeInt(pageIndex);
        dest.writeInt(itemIndex);
        dest.writeString(titleTextTypeName);
        dest.writeString(jumpAppName);
        dest.writeString(jumpAppPck);
    }

    /**
     * Enums are written by name, with null as a null string. A name unknown to the reading side
     * makes Enum.valueOf throw.
     */
    private static void writeEnum(Parcel dest, Enum<?> value) {
        dest.writeString(value == null ? null : value.name());
    }

    private static <E extends Enum<E>> E readEnum(Parcel in, Class<E> type) {
        String name = in.readString();
        return name == null ? null : Enum.valueOf(type, name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MeanParser> CREATOR = new Creator<MeanParser>() {
        @Override
        public MeanParser createFromParcel(Parcel in) {
            return new MeanParser(in);
        }

        @Override
        public MeanParser[] newArray(int size) {
            return new MeanParser[size];
        }
    };

    @Override
    public String toString() {
        return "MeanParser{mode=" + mainAppType + ", meanType=" + meanType + ", categoryType=" + categoryType
                + ", target=" + voiceTarget + ", playCtrl=" + playCtrlType + ", srcText='" + srcText
                + "', title='" + title + "', category='" + category + "', queryDBCon='" + queryDBCon
                + "', itemNum=" + itemNum + ", dbLimit=" + dbLimit + ", pageNum=" + pageNum
                + ", pageIndex=" + pageIndex + ", itemIndex=" + itemIndex + ", titleTextTypeName='"
                + titleTextTypeName + "', jumpApp='" + jumpAppName + "', timestamp='" + timestamp + "'}";
    }
}
