package jp.ne.d2c.next.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.time.Duration;

import jp.ne.d2c.next.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** Sound, movie and settings, driven as the pages drive them; players are read back by asset. */
@RunWith(RobolectricTestRunner.class)
public class ClientMediaTest {
    private AppDriver app;
    private MainWebviewActivity a;

    @Before
    public void launch() throws Exception {
        // The transform has to be in place before launch because the activity creates players as
        // it starts. Every asset descriptor then becomes "asset@" plus its offset, which is unique
        // per asset inside the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        app = AppDriver.launch();
        a = app.activity;
        assertTrue(app.idleUntil(() -> a.moviePlayer != null && a.moviePlayer.isPlaying(), 10000));
    }

    private void advance(long millis) {
        // idleFor runs delayed posts that fall due within the period. The never-true condition
        // then makes idleUntil wait out its full 100 ms, so work posted from other threads can
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        app.idleUntil(() -> false, 100);
    }

    /** Asserts which asset the player holds and whether it is playing (timers start players late). */
    private void assertPlayer(String asset, boolean playing, MediaPlayer player) throws IOException {
        // The descriptor is opened only to read the asset's start offset, and try-with-resources
        // closes it again.
        try (AssetFileDescriptor fd = a.getAssets().openFd(asset)) {
            assertEquals(DataSource.toDataSource("asset@" + fd.getStartOffset()), shadowOf(player).getDataSource());
        }
        // Players are started by timers, so the result of this wait is ignored. The assertion
        // below reports the asset name if the state is still wrong.
        app.idleUntil(() -> player.isPlaying() == playing, 2000);
        assertEquals(asset, playing, player.isPlaying());
    }

    @Test
    public void firstStartAndMovieCommandPlayLandscapeFullScreenThenRestoreScreenAndBgm() throws Exception {
        assertPlayer("movie/opening.mp4", true, a.moviePlayer);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(View.VISIBLE, a.movieLayout.getVisibility());
        advance(1000);
        app.tap("proc://sound?bgm=bgm_main");
        MediaPlayer bgm = a.bgmPlayer;
        assertPlayer("sound/bgm_main.mp3", true, bgm);

        // the movie waits while a page load is in flight
        AppSettings.getInstance().setIsRequesting(true);
        ((JavascriptInterfase) app.web().getJavascriptInterface("android")).linkClick("proc://movie?file=opening", "GET", null);
        app.idleUntil(() -> false, 3500);
        assertFalse(a.moviePlayer.isPlaying());
        AppSettings.getInstance().setIsRequesting(false);
        assertTrue(app.idleUntil(() -> a.moviePlayer.isPlaying(), 3000));
        assertPlayer("movie/opening.mp4", true, a.moviePlayer);
        // The movie pauses the BGM and sets landscape, full screen and a visible movie layout.
        // When the movie ends, all of these are undone and the BGM resumes.
        assertFalse(bgm.isPlaying());
        assertEquals(View.VISIBLE, a.movieLayout.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertTrue(shadowOf(a.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));

        advance(400); // short: the shadow player can stall the clock while a looping BGM runs long
        // The finished movie's player is released and the field is set to null rather than kept.
        assertNull(a.moviePlayer);
        assertEquals(View.GONE, a.movieLayout.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertFalse(shadowOf(a.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertTrue(app.idleUntil(bgm::isPlaying, 2000));
    }

    @Test
    public void soundCommandPlaysEffectBgmJingleAndVoice() throws Exception {
        advance(1000);
        // The effect and the BGM are asked for in one command. The BGM player is set to loop.
        app.tap("proc://sound?se=se_BUTTON&seSleep=300&bgm=bgm_main");
        assertPlayer("sound/se_BUTTON.mp3", true, a.sePlayer);
        assertPlayer("sound/bgm_main.mp3", true, a.bgmPlayer);
        assertTrue(a.bgmPlayer.isLooping());

        // bgm=pause in the same command as file pauses the BGM while the jingle plays.
        app.tap("proc://sound?bgm=pause&file=jingle_info");
        assertPlayer("sound/jingle_info.mp3", true, a.jinglePlayer);
        assertFalse(a.bgmPlayer.isPlaying());

        // file always goes to the voice player, even for a BGM asset. sleep=null is accepted.
        // stopSound then stops that player.
        app.tap("proc://sound?file=bgm_main&sleep=null");
        assertPlayer("sound/bgm_main.mp3", true, a.voicePlayer);
        app.tap("proc://stopSound");
        assertFalse(a.voicePlayer.isPlaying());
    }

    @Test
    public void pageJingleBeforeBgmAndBgmStopRestart() throws Exception {
        advance(1000);
        // The /info page starts its jingle first and holds the BGM back. The BGM is playing 400 ms
        // later.
        app.tap(AppDriver.BASE + "/info");
        assertPlayer("sound/jingle_info.mp3", true, a.jinglePlayer);
        assertPlayer("sound/bgm_main.mp3", false, a.bgmPlayer);
        advance(400);
        assertPlayer("sound/bgm_main.mp3", true, a.bgmPlayer);

        // stop, unlike pause, resets the position to 0. restart starts the BGM again.
        app.tap("proc://sound?bgm=stop");
        assertFalse(a.bgmPlayer.isPlaying());
        assertEquals(0, a.bgmPlayer.getCurrentPosition());
        app.tap("proc://sound?bgm=restart");
        assertTrue(a.bgmPlayer.isPlaying());
    }

    @Test
    public void soundPausesOnPauseAndBgmResumesOnceKeyguardClears() throws Exception {
        advance(1000);
        app.tap("proc://sound?bgm=bgm_main");
        MediaPlayer bgm = a.bgmPlayer;
        app.controller.pause();
        // While the activity is paused, the BGM sits in PAUSED state and a new effect does not
        // start within 500 ms.
        assertEquals(State.PAUSED, shadowOf(bgm).getState());
        app.tap("proc://sound?se=se_BUTTON");
        assertFalse(app.idleUntil(a.sePlayer::isPlaying, 500));

        KeyguardManager keyguard = (KeyguardManager) a.getSystemService(Context.KEYGUARD_SERVICE);
        // With restricted input mode on, resuming does not restart the BGM. It starts only after
        // the flag is cleared, within 2 s.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        app.controller.resume();
        app.idleUntil(() -> false, 500);
        assertFalse(bgm.isPlaying());
        shadowOf(keyguard).setinRestrictedInputMode(false);
        assertTrue(app.idleUntil(bgm::isPlaying, 2000));
    }

    @Test
    public void settingsMenuTurnsBgmAndEffectsOffThroughOptionSync() throws Exception {
        advance(1000);
        app.tap("proc://sound?bgm=bgm_main");
        // The setting menu item launches MainPreferenceActivity for a result. The test builds that
        // activity from the same intent, unchecks both options and finishes it. It then hands the
        // result code back to the main activity.
        assertTrue(shadowOf(a).clickMenuItem(MainWebviewActivity.MENU_ITEM_ID_SETTING));
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        PreferenceActivity settings = Robolectric.buildActivity(MainPreferenceActivity.class, request.intent).setup().get();
        ((CheckBoxPreference) settings.findPreference("option_bgm")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("option_se")).setChecked(false);
        settings.finish();
        shadowOf(a).receiveResult(request.intent, shadowOf(settings).getResultCode(), null);

        // Turning BGM off releases the BGM player. Both options are saved as false in localStore.
        assertTrue(app.idleUntil(() -> a.bgmPlayer == null, 3000));
        assertFalse(a.localStore.getBoolean("option_bgm", true));
        assertFalse(a.localStore.getBoolean("option_se", true));
        // The effect player is captured before the taps. After them, the page jingle, the BGM and
        // the effect all stay silent.
        MediaPlayer se = a.sePlayer;
        app.tap(AppDriver.BASE + "/info");
        app.tap("proc://sound?se=se_BUTTON&bgm=bgm_main");
        assertNull(a.bgmPlayer);
        assertNull(a.jinglePlayer);
        assertFalse(se.isPlaying());
    }
}
