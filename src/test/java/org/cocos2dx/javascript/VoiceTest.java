/*
 * Checks voice recording, playback and chat as the scripts see them. A recording uses name plus
 * ".m4a" under the cache dir, a file that record writes itself. A stop after about a second sends
 * a volume and the file's Base64, while short, cancelled or file-less recordings send nothing.
 * Playback writes the decoded Base64 to that file and reports when it ends. Room joins and leaves
 * go to the scripts, and mute and volume settings to the engine's log tag.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.youme.voiceengine.api;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    private AppActivity activity;
    private String name;

    @Before
    public void launch() {
        activity = Game.launch();
        name = new File(activity.getCacheDir(), "voice").getPath();
    }

    /** Records for the given time, writing the file the device's recorder would. */
    private void record(long millis) throws Exception {
        AppActivity.startRecord(name);
        // Written after startRecord, at the path that stopRecord reads.
        Files.write(new File(name + ".m4a").toPath(), new byte[]{1, 2, 3});
        // The sleep is real time, and it is what separates the 1100 ms recordings that are sent
        // from the 300 ms one that is not.
        Thread.sleep(millis);
    }

    @Test
    public void recordingSendsVolumeThenTheVoice() throws Exception {
        record(1100);
        AppActivity.stopRecord();
        List<String> scripts = Game.scripts();
        // Volume 0 is sent while recording, and the voice arrives as Base64 without line breaks.
        assertTrue(scripts.contains("controller.recordVolume(0)"));
        assertTrue(scripts.contains("controller.recordVoice(\"" + Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP) + "\")"));
    }

    @Test
    public void shortCancelledOrFailedRecordingSendsNothing() throws Exception {
        record(300);
        AppActivity.stopRecord();
        // scripts returns everything logged so far, so each later check here also covers the
        // earlier recordings.
        assertFalse(Game.scripts().toString().contains("recordVoice"));

        record(1100);
        AppActivity.cancelRecord();
        // cancelRecord deletes the file and sends nothing.
        assertFalse(new File(name + ".m4a").exists());
        assertFalse(Game.scripts().toString().contains("recordVoice"));

        AppActivity.startRecord(name); // the recorder failed and wrote no file
        Thread.sleep(1100);
        AppActivity.stopRecord();
        assertFalse(Game.scripts().toString().contains("recordVoice"));
    }

    @Test
    public void playingWritesTheVoiceAndTellsWhenDone() throws Exception {
        // Registers the file as 800 ms long with no preparation delay, so the shadow player can
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(name + ".m4a"), new ShadowMediaPlayer.MediaInfo(800, 0));
        AppActivity.playVoiceStart(Base64.encodeToString(new byte[]{7, 8, 9}, Base64.NO_WRAP), name);
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(new File(name + ".m4a").toPath()));
        // No completion is reported until playback time passes.
        assertFalse(Game.scripts().contains("controller.playVoiceOver()"));

        // One simulated second runs past the 800 ms end, and completion sends playVoiceOver.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Game.scripts().contains("controller.playVoiceOver()"));
    }

    @Test
    public void voiceChatReportsTheEnginesEvents() {
        // Joining room7 as user9 reports event 2 with both names; leaving reports 5 with empty
        // ones.
        AppActivity.joinRoom("room7", "user9", 1);
        assertTrue(Game.scripts().contains("controller.onYouMeEvent(\"room7\", 2,0,\"user9\")"));
        AppActivity.leaveRoom();
        assertTrue(Game.scripts().contains("controller.onYouMeEvent(\"\", 5,0,\"\")"));

        // Muting the microphone also mutes the speaker, since both appear in the engine's log.
        AppActivity.setMicMute(true);
        AppActivity.setMicVolume(30);
        String set = ShadowLog.getLogsForTag(api.TAG).toString();
        assertTrue(set.contains("microphoneMute true"));
        assertTrue(set.contains("speakerMute true"));
        assertTrue(set.contains("volume 30"));
    }
}
