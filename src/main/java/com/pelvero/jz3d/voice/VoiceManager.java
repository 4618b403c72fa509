package com.pelvero.jz3d.voice;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.pelvero.jz3d.GYPermissionHelper;
import com.pelvero.jz3d.UnityMessageSender;
import com.pelvero.jz3d.permission.PermissionParam;
import com.pelvero.jz3d.permission.api.IAction;
import com.pelvero.jz3d.sdk.api.NativeApiName;
import com.pelvero.jz3d.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 语音录制与播放
 * One clip per id, in getFilesDir()/voice/<id>.m4a. Replies to Unity:
 * - OnStartRecordCallBack(id): startRecord was received; the microphone permission is asked next
 *   (GYPermissionHelper.openAudio).
 * - OnRealStartRecordCallBack(id): the microphone is really recording.
 * - OnStopRecordCallBack({"fileId","result","path","duration","text"}): the recording ended; result
 *   1 with the clip's path and length in ms, or 0 (permission denied, recorder failure, stopped
 *   before it started). text is the speech-to-text of the clip when needTrans asked for it.
 * - OnStartPlayRecordCallBack(id) / OnStopPlayRecordCallBack(id): playback began / ended (finished,
 *   stopped, replaced or failed to start).
 * Calls come from the Unity thread; all work runs on the UI thread, where the recognizer must live.
 */
public class VoiceManager
{
    private static final String TAG = "VoiceManager";

    private static VoiceManager sInstance = null;

    public static VoiceManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new VoiceManager();
        }
        return sInstance;
    }

    private VoiceManager()
    {
    }

    private Activity mCurAct = null;

    /**
     * The recording from startRecord to its OnStopRecordCallBack; null when none.
     */
    private Record mRecord = null;
    private SpeechRecognizer mRecognizer = null;

    private MediaPlayer mPlayer = null;
    private String mPlayId = null;

    private static class Record
    {
        final String fileId;
        final boolean needTrans;
        File file;
        MediaRecorder recorder;
        long startTime;
        boolean listening;      // the recognizer has not given its final answer yet
        boolean stopped;        // stopRecord came; the reply waits only for the recognizer
        long duration;
        boolean result;
        String text = "";

        Record(String fileId, boolean needTrans)
        {
            this.fileId = fileId;
            this.needTrans = needTrans;
        }
    }

    public void init(Activity curAct)
    {
        mCurAct = curAct;
    }

    private File getRecordFile(String fileId)
    {
        return new File(new File(mCurAct.getFilesDir(), "voice"), fileId + ".m4a");
    }

    /**
     * 开始录音
     * A recording still running is stopped first (with its own OnStopRecordCallBack).
     */
    public void startRecord(final String fileId, final boolean needTrans)
    {
        mCurAct.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mRecord != null && !mRecord.stopped)
                {
                    finishRecord();
                }
                if (mRecord != null)
                {
                    // The earlier recording still waits for its text: it is answered now without
                    // it, and the recognizer is freed for the new one.
                    mRecognizer.cancel();
                    sendRecordResult(mRecord);
                }
                final Record record = new Record(fileId, needTrans);
                mRecord = record;
                UnityMessageSender.sendToSdk(NativeApiName.OnStartRecordCallBack, fileId);
                GYPermissionHelper.openAudio(new IAction()
                {
                    @Override
                    public void onAction(int requestCode, List<PermissionParam> grantedList, List<PermissionParam> deniedList)
                    {
                        // Stopped or replaced while the permission was asked.
                        if (mRecord != record)
                        {
                            return;
                        }
                        if (deniedList.size() > 0)
                        {
                            LogUtil.LOGD("onAction: 用户拒绝使用麦克风");
                            sendRecordResult(record);
                            return;
                        }
                        beginRecord(record);
                    }
                }, mCurAct);
            }
        });
    }

    private void beginRecord(Record record)
    {
        File file = getRecordFile(record.fileId);
        file.getParentFile().mkdirs();
        MediaRecorder recorder = new MediaRecorder();
        try
        {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        }
        catch (Exception e)
        {
            LogUtil.LOGE("startRecord failed: " + e);
            recorder.release();
            sendRecordResult(record);
            return;
        }
        record.file = file;
        record.recorder = recorder;
        record.startTime = SystemClock.elapsedRealtime();
        if (record.needTrans)
        {
            startRecognizer(record);
        }
        UnityMessageSender.sendToSdk(NativeApiName.OnRealStartRecordCallBack, record.fileId);
    }

    /**
     * The recognizer listens beside the recorder; its final text is kept for the stop reply.
     * Without a recognition service on the device the text stays empty.
     */
    private void startRecognizer(final Record record)
    {
        if (!SpeechRecognizer.isRecognitionAvailable(mCurAct))
        {
            LogUtil.LOGD("speech recognition is not available");
            return;
        }
        if (mRecognizer == null)
        {
            mRecognizer = SpeechRecognizer.createSpeechRecognizer(mCurAct);
        }
        mRecognizer.setRecognitionListener(new RecognitionListener()
        {
            @Override
            public void onResults(Bundle results)
            {
                ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (texts != null && !texts.isEmpty())
                {
                    record.text = texts.get(0);
                }
                onRecognizerDone(record);
            }

            @Override
            public void onError(int error)
            {
                LogUtil.LOGD("speech recognition error " + error);
                onRecognizerDone(record);
            }

            // Only the final text is used.
            @Override
            public void onReadyForSpeech(Bundle params)
            {
            }

            @Override
            public void onBeginningOfSpeech()
            {
            }

            @Override
            public void onRmsChanged(float rmsdB)
            {
            }

            @Override
            public void onBufferReceived(byte[] buffer)
            {
            }

            @Override
            public void onEndOfSpeech()
            {
            }

            @Override
            public void onPartialResults(Bundle partialResults)
            {
            }

            @Override
            public void onEvent(int eventType, Bundle params)
            {
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mCurAct.getPackageName());
        record.listening = true;
        mRecognizer.startListening(intent);
    }

    private void onRecognizerDone(Record record)
    {
        record.listening = false;
        if (record.stopped && mRecord == record)
        {
            sendRecordResult(record);
        }
    }

    /**
     * 结束录音
     */
    public void stopRecord()
    {
        mCurAct.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mRecord != null && !mRecord.stopped)
                {
                    finishRecord();
                }
            }
        });
    }

    /**
     * Ends mRecord; before the recorder started (permission still asked) it ends with result 0.
     */
    private void finishRecord()
    {
        Record record = mRecord;
        record.stopped = true;
        if (record.recorder == null)
        {
            sendRecordResult(record);
            return;
        }
        record.duration = SystemClock.elapsedRealtime() - record.startTime;
        try
        {
            record.recorder.stop();
            record.result = true;
        }
        catch (RuntimeException e)
        {
            // stop() throws when no valid audio was captured; the file is unusable then.
            LogUtil.LOGE("stopRecord failed: " + e);
            record.file.delete();
        }
        record.recorder.release();
        record.recorder = null;
        if (record.listening)
        {
            // The reply goes out when the recognizer gives its final text.
            mRecognizer.stopListening();
            return;
        }
        sendRecordResult(record);
    }

    private void sendRecordResult(Record record)
    {
        if (mRecord == record)
        {
            mRecord = null;
        }
        try
        {
            JSONObject json = new JSONObject();
            json.put("fileId", record.fileId);
            json.put("result", record.result ? 1 : 0);
            json.put("path", record.result ? record.file.getAbsolutePath() : "");
            json.put("duration", record.result ? record.duration : 0);
            json.put("text", record.text);
            UnityMessageSender.sendToSdk(NativeApiName.OnStopRecordCallBack, json.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 播放录音
     * Plays the clip recorded for fileId; a clip still playing is stopped first.
     */
    public void startPlay(final String fileId)
    {
        mCurAct.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                finishPlay(mPlayer);
                final MediaPlayer player = new MediaPlayer();
                try
                {
                    player.setDataSource(getRecordFile(fileId).getAbsolutePath());
                    player.prepare();
                }
                catch (Exception e)
                {
                    LogUtil.LOGE("startPlay failed: " + e);
                    player.release();
                    UnityMessageSender.sendToSdk(NativeApiName.OnStopPlayRecordCallBack, fileId);
                    return;
                }
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        finishPlay(player);
                    }
                });
                player.start();
                mPlayer = player;
                mPlayId = fileId;
                UnityMessageSender.sendToSdk(NativeApiName.OnStartPlayRecordCallBack, fileId);
            }
        });
    }

    /**
     * 停止播放
     */
    public void stopPlay()
    {
        mCurAct.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                finishPlay(mPlayer);
            }
        });
    }

    private void finishPlay(MediaPlayer player)
    {
        if (player == null || player != mPlayer)
        {
            return;
        }
        String fileId = mPlayId;
        mPlayer = null;
        mPlayId = null;
        try
        {
            player.stop();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        player.release();
        UnityMessageSender.sendToSdk(NativeApiName.OnStopPlayRecordCallBack, fileId);
    }

    /**
     * Called from the activity's onDestroy: frees the recognizer, and the recorder and player with
     * it, without replies, since the activity is going away.
     */
    public void destoyRecognizer()
    {
        if (mRecord != null && mRecord.recorder != null)
        {
            try
            {
                mRecord.recorder.stop();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
            mRecord.recorder.release();
        }
        mRecord = null;
        if (mPlayer != null)
        {
            mPlayer.release();
            mPlayer = null;
            mPlayId = null;
        }
        if (mRecognizer != null)
        {
            mRecognizer.destroy();
            mRecognizer = null;
        }
    }
}
