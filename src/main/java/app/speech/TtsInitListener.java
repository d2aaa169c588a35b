/*
 * Receives the TextToSpeech init result and stores it in the owning SpeechManager's ttsEnabled
 * flag, true only for SUCCESS.
 */
package app.speech;

import android.speech.tts.TextToSpeech;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final SpeechManager owner;

    public TtsInitListener(SpeechManager speechManager) {
        this.owner = speechManager;
    }

    @Override
    public final void onInit(int status) {
        owner.ttsEnabled.set(status == TextToSpeech.SUCCESS);
    }
}
