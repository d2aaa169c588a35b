/*
 * Exercises the voice engine directly, with no screen: each engine task is run synchronously by
 * calling run() on the test thread, and its results arrive as Messages on a main-looper Handler
 * that stores a copy of each in a shared list. Tests take the message with the expected what code
 * through Program.await and read the MeanParser, title page or strings from its Bundle. Speech
 * data must be set up and then refreshed before any recognised text is parsed. The later tests
 * cover the update listener, translation, a broken index archive, pinyin keys and reading and
 * writing a text file.
 */
package app.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;

import app.speech2.ActionDispatcher;
import com.garnonix.db.GarnoNix;
import com.melmeria.datas.ConfItem;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.datas.TitleData;
import com.rendara.listeners.OnSimpleActListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import speech.search.JumpApp;
import speech.search.MeanType;
import speech.search.PlayerAction;
import speech.search.StorageUtil;
import standin.StandInServer;
import support.Program;

/** The voice engine as the screens drive it: data refresh, recognised text to an action, pages, replies. */
@RunWith(RobolectricTestRunner.class)
public class SpeechEngineTest {
    /**
     * Holds a copy of every Message the handler receives; it is synchronized because Program.await
     * reads it while the handler may still be adding.
     */
    private final List<Message> got = Collections.synchronizedList(new ArrayList<>());
    private Context ctx;
    private Handler handler;
    private SpeechManager speech;

    @Before
    public void setUp() throws Exception {
        Program.start();
        ctx = RuntimeEnvironment.getApplication();
        // The handler is bound to the main looper, so messages the engine sends to it are
        // delivered when that looper runs.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is stored because the looper recycles the original Message once
                // handleMessage returns, which would clear its what and data before a test reads
                // them.
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                got.add(copy);
            }
        };
        speech = SpeechManager.getInstance();
    }

    /**
     * Returns the stored message whose what equals the given code, as Program.await finds it in
     * the shared list.
     */
    private Message await(int what) throws Exception {
        return Program.await(got, what);
    }

    private void ready() {
        // Environment setup runs before the data refresh, and both run on the caller's thread, so
        // isDatasReady can be checked right after.
        new SpeechManager.InitSpeechEnvTask(speech, ctx, handler).run();
        new SpeechManager.RefreshSpeechDatasTask(speech, ctx, handler).run();
    }

    private MeanParser hear(String text) throws Exception {
        // Cleared first so that a what-84 message left by an earlier phrase in the same test is
        // not returned for this one.
        got.clear();
        speech.handleSpeechResult(ctx, JumpApp.ALL, handler, new ArrayList<>(Collections.singletonList(text)));
        // The parsed meaning travels in the message Bundle under the key held by the
        // speech_mean_parser string resource.
        return await(84).getData().getParcelable(ctx.getString(com.melmeria.R.string.speech_mean_parser));
    }

    @Test
    public void speechDataIsDownloadedUnpackedAndReady() {
        ready();
        assertTrue(speech.isDatasReady());
    }

    @Test
    public void recognisedTextBecomesEachMeaning() throws Exception {
        ready();
        // Each phrase gives one meaning: a title to open with its database query, a jump to
        // another app, a channel number, a play control, or nothing found.
        MeanParser open = hear("我要看新闻综合");
        assertEquals(MeanType.MEAN_OPEN, open.getMeanType());
        assertEquals("LIVE_TITLE", open.getQueryDBCon());
        assertTrue(open.getItemNum() >= 1);
        MeanParser jump = hear("打开直播");
        assertEquals(MeanType.MEAN_JUMP_OTH_APP, jump.getMeanType());
        assertEquals("LIVE", jump.getJumpAppName());
        MeanParser number = hear("第五台");
        assertEquals(MeanType.MEAN_NUM_SWITCH, number.getMeanType());
        // The number spoken in the phrase comes back unchanged as item index 5.
        assertEquals(5, number.getItemIndex());
        MeanParser next = hear("下一个台");
        assertEquals(MeanType.MEAN_PLAY_CTRL, next.getMeanType());
        assertEquals(PlayerAction.UP, next.getPlayCtrlType());
        assertEquals(MeanType.MEAN_NOTHING, hear("没有这个节目").getMeanType());
    }

    @Test
    public void resultPagesAndSelectionOpenTheTitlesScreen() throws Exception {
        ready();
        MeanParser many = hear("李文的电影");
        assertTrue(many.getItemNum() > 1);
        // Asks for pages of at most 9 titles, starting at the first page (index 0).
        many.setDbLimit(9);
        many.setPageIndex(0);
        got.clear();
        ActionDispatcher.getInstance().submitResultPage(handler, many, null);
        // The page comes back on what 86 under the speech_final_page_result key and holds at most
        // the 9 titles set as the limit.
        ArrayList<TitleData> page = await(86).getData()
                .getParcelableArrayList(ctx.getString(com.melmeria.R.string.speech_final_page_result));
        assertFalse(page.isEmpty());
        assertTrue(page.size() <= 9);
        // Choosing the first title of the page answers on what 88 with a parser set to jump to the
        // VOD app.
        new ActionDispatcher.SpeechSelResultTask(handler, many, page.get(0)).run();
        MeanParser chosen = await(88).getData().getParcelable(ctx.getString(com.melmeria.R.string.speech_mean_parser));
        assertEquals("VOD", chosen.getJumpAppName());
    }

    @Test
    public void repliesAreSpokenThroughThePlatformTts() throws Exception {
        speech.tts = new TextToSpeech(ctx, new TtsInitListener(speech));
        // The shadow's stored init listener is called with SUCCESS, which plays the part of the
        // platform finishing TTS setup before speak is used.
        shadowOf(speech.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        speech.speak(ctx.getString(com.android.sotv.R.string.speech_no_chal));
        assertEquals(ctx.getString(com.android.sotv.R.string.speech_no_chal), shadowOf(speech.tts).getLastSpokenText());
    }

    @Test
    public void noticeAndBannerImagesLoad() throws Exception {
        new ActionDispatcher.NoticeLoadTask(handler).run();
        Message notice = await(80);
        // The notice text and a non-empty image list come back on what 80, under the keys NOTICE
        // and IMG_LIST.
        assertNotNull(notice.getData().getString("NOTICE"));
        assertFalse(notice.getData().getStringArrayList("IMG_LIST").isEmpty());
    }

    @Test
    public void newerVersionIsDownloadedAndOffered() throws Exception {
        CountDownLatch offered = new CountDownLatch(1);
        // A one-element array lets the anonymous listener hand the downloaded file back to the
        // test.
        File[] apk = new File[1];
        ActionDispatcher link = ActionDispatcher.getInstance();
        OnSimpleActListener listener = new OnSimpleActListener() {
            @Override
            public void onUpdate(File file, String info) {
                apk[0] = file;
                offered.countDown();
            }
        };
        // The dispatcher is a shared instance, so the listener is removed in finally to keep it
        // from firing in later tests.
        link.addActListener(listener);
        try {
            new ActionDispatcher.UpdateCheckTask(link, ctx).run();
            // Waits up to 20 seconds for onUpdate to count the latch down, then checks that the
            // file it received exists.
            assertTrue(offered.await(20, TimeUnit.SECONDS));
            assertTrue(apk[0].isFile());
        } finally {
            link.delActListener(listener);
        }
    }

    @Test
    public void channelNamesAreTranslatedWithARhinoToken() throws Exception {
        // The translator is initialised first. The input is split on the given separator, so two
        // newline-ended names give two map entries keyed by the source names.
        new ActionDispatcher.TranslatorInitTask(handler).run();
        Map<String, String> names = GarnoNix.Ins().translation("新闻综合\n体育频道\n", "zh-CN", "en", "\n");
        assertEquals(2, names.size());
        // The sports channel's translation still contains its source text.
        assertTrue(names.get("体育频道").contains("体育频道"));
    }

    @Test
    public void aDamagedIndexZipIsAFailedUpdate() throws Exception {
        StandInServer server = Program.start();
        new SpeechManager.InitSpeechEnvTask(speech, ctx, handler).run();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // A single entry, named with the version "2" and matching the one file set on the item
        // below.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("2/_0.cfs"));
            byte[] data = new byte[4096];
            // Seed 1 makes the 4096 bytes the same on every run, and random bytes barely compress,
            // so the archive is well over 1000 bytes.
            new Random(1).nextBytes(data);
            out.write(data);
        }
        // Only the first 1000 bytes are served, which cuts the archive inside its entry data and
        // before its central directory.
        byte[] cut = Arrays.copyOf(zip.toByteArray(), 1000);
        // Serves the archive for this category under the engine's current data version; the
        // handler ignores its arguments and always answers 200 with the cut bytes.
        server.path("/lucene/" + speech.dataVersion + "/DAMAGED/", (m, p, q, b, h, s) -> new StandInServer.Reply(200, "application/zip", cut));
        ConfItem item = new ConfItem();
        item.setName("DAMAGED");
        item.setVersion("2");
        item.setcFileNum(1);
        // handleUpdate returns false for an archive that cannot be unpacked whole.
        assertFalse(new CategoryIndex(ctx.getFilesDir().getPath(), "DAMAGED").handleUpdate(item));
    }

    @Test
    public void titlesFoundOnlyByTheFuzzyChineseSearchAreKept() throws Exception {
        ready();
        // "初雪" and "暗号" are one character off in Chinese, several letters off in pinyin.
        MeanParser open = hear("我要看初号");
        assertEquals(MeanType.MEAN_OPEN, open.getMeanType());
        assertEquals("VOD_TITLE", open.getQueryDBCon());
        // Exactly two titles come back, so both fuzzy matches are kept.
        assertEquals(2, open.getItemNum());
    }

    @Test
    public void textOfSpacesAloneHasEmptySpellingKeys() {
        // Index 2 of the returned keys is empty for a text made only of spaces.
        assertEquals("", StorageUtil.toPinyinSearchKeys(ctx, "   ")[2]);
    }

    @Test
    public void aTextFileOfChineseOverOneReadBufferIsReadWhole() throws Exception {
        File file = new File(ctx.getFilesDir(), "names.txt");
        StringBuilder text = new StringBuilder("a");
        // One ASCII letter plus 1200 Chinese characters makes 1 + 1200 × 3 = 3601 bytes when the
        // default charset is UTF-8.
        for (int i = 0; i < 600; i++) text.append("频道");
        assertTrue(StorageUtil.writeFileText(file.getPath(), text.toString()));
        // The expected text is the whole file decoded at once with the default charset, so
        // readFileText must return the same string however it splits its reads.
        assertEquals(new String(Files.readAllBytes(file.toPath())), StorageUtil.readFileText(file.getPath()));
    }
}
