package rl.ai.sdk.TextToSpeech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Speak provides a basic convenience wrapper around TextToSpeech.
 *
 * @see android.speech.tts.TextToSpeech
 *
 */
public class Speak extends UtteranceProgressListener implements TextToSpeech.OnInitListener
{
  Context context;
  /**
   * Notifies the TextToSpeech engine to speak the given text.
   */
  public void speak(String text)
  {
    speak(text, null);
  }

  /**
   * Queues the given text to be spoken by the TextToSpeech engine.
   *
   * @param runAfterSpeech Called when speaking of this text is finished.
   * Called in the context of the main GUI event loop.
   */
  public synchronized void speak(String text, Runnable runAfterSpeech)
  {
    if(text==null)
      return;
    QueueObject qo = new QueueObject();
    qo.text = text;
    qo.runnable = runAfterSpeech;
    // Items queue until onInit; after that a call starts speaking at once when nothing is being
    // spoken, and otherwise onDone starts the next item.
    queue.add(qo);
    if(initialized && processing==null)
      speakNow();
  }

  /**
   * Preempts TextToSpeech from continuing to speak.
   */
  public synchronized void stopSpeaking()
  {
    queue.clear();
    processing = null;
    if(tts!=null)
        tts.stop();
  }

  public synchronized boolean isSpeaking()
  {
    // Queued items count as speaking even between utterances.
    return tts!=null && (tts.isSpeaking() || !queue.isEmpty());
  }

  public boolean isInitialized()
  {
    return tts!=null && initialized;
  }

  /**
   * Call when the application is stopped.
   */
  public void shutdown()
  {
    if (tts!=null)
    {
      tts.shutdown();
      tts = null;
    }
  }

  private TextToSpeech tts = null;
  private boolean initialized = false;
  private final Runnable onInit;

  public class QueueObject
  {
    Runnable runnable;
    String text;
  }
  
  private final LinkedList<QueueObject> queue = new LinkedList<QueueObject>();
  QueueObject processing = null;

  public Speak(Context c)
  {
    tts = new TextToSpeech(c, this);
    tts.setOnUtteranceProgressListener(this);
    context = c;
    this.onInit = null;
  }

  public Speak(Context c, Runnable onInit)
  {
    tts = new TextToSpeech(c, this);
    tts.setOnUtteranceProgressListener(this);
    context = c;
    this.onInit = onInit;
  }

  public static boolean inMainGuiThread()
  {
    final Looper myLooper = Looper.myLooper();
    // Threads without a Looper return null, so they never count as the main thread.
    return myLooper!=null && myLooper == Looper.getMainLooper();
  }

  public static void runInMainUiThread(final Runnable r)
  {
    if (inMainGuiThread())
      r.run();
    else
      new Handler(Looper.getMainLooper()).post(r);
  }

  private final HashMap<String, String> params = new HashMap<String, String>() {{
      // Asks the engine for network synthesis on every utterance.
      put(TextToSpeech.Engine.KEY_FEATURE_NETWORK_SYNTHESIS, "true");
  }};

  /**
   * Speaks one queued item at a time; the next starts only from onDone or onInit.
   */
  private synchronized void speakNow()
  {
    if (tts==null)
      return;
    if (queue.size()<1)
      return;
    processing = queue.pop();
    // The text doubles as utterance ID, so onDone matches the finished utterance by text; params
    // is shared and overwritten on each call. The lock keeps the engine's callbacks and the
    // callers' calls from changing the queue at once.
    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, processing.text);
    tts.speak(processing.text, TextToSpeech.QUEUE_ADD, params);
  }

  // Overridden event methods
  
  @Override
  public void onStart(String utteranceId) {}

  @Override
  public synchronized void onDone(String utteranceId)
  {
    if (processing!=null)
    {
      if (processing.runnable!=null 
          && utteranceId!=null 
          && processing.text!=null 
          && utteranceId.equals(processing.text))
        runInMainUiThread(processing.runnable);
      // Cleared even when the IDs differ, so a runnable is dropped if its utterance ID does not
      // match.
      processing = null;
    }
    speakNow();
  }

  @Override
  public void onError(String utteranceId)
  {
    // A failed utterance ends like a finished one, so the queue goes on.
    onDone(utteranceId);
  }

  @Override
  public synchronized void onInit(int status)
  {
    initialized = status == TextToSpeech.SUCCESS;
    if (onInit!=null)
      runInMainUiThread(onInit);
    // Drains anything queued before the engine was ready.
    speakNow();
  }
}
