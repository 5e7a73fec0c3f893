/*
 * Drives hold-to-talk voice recording from the record button. A press starts an iLBC recorder
 * writing a timestamped .caf file, dragging switches between send and cancel feedback, and release
 * stops the recorder. The recorder's completion callback then handles the clip: one shorter than a
 * second is dropped, one of 60 seconds or more has its cancel flag cleared, and the rest go to
 * finishRecording. finishRecording deletes a cancelled clip or sends it through the group, batch
 * or one-to-one chat. The touch handler and the callback share the recording, keepRecording and
 * cancelled flags, and animation and button-background changes go through uiHandler messages.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.googlecode.androidilbc.IlbcRecorder;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppChat;
import com.ralreno.oncon.api.SIXmppGroupChat;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.app.im.ui.audio.CancelSendAudioView;
import com.ralreno.oncon.app.im.ui.audio.IlbcAmplitudeView;
import com.ralreno.oncon.app.im.ui.common.IMMessageInputBar;

import java.io.File;

public class AudioRecordTouchListener implements View.OnTouchListener {

    private Context context;
    /**
     * Created once per listener and reused for every clip; the constructor binds the amplitude
     * view to this same instance.
     */
    private IlbcRecorder recorder = null;
    private IlbcAmplitudeView amplitudeView;
    private CancelSendAudioView cancelSendView;
    /**
     * Set when a press arrives while a clip is already recording, so the matching release leaves
     * the recorder running instead of stopping it.
     */
    private boolean keepRecording = false;
    /**
     * True from a successful startRecord until the clip is sent, deleted or fails; it blocks a
     * second concurrent start and gates finishRecording.
     */
    private boolean recording = false;
    private Button recordButton;
    /**
     * Path of the clip in progress; it is nulled once the file is consumed, so the same file
     * cannot be sent or deleted twice.
     */
    private String recordFilePath = null;
    private String threadId;

    /**
     * Reused rectangle filled with the amplitude view's global visible bounds; it is refreshed
     * only while recording, so otherwise it keeps the last bounds.
     */
    private Rect viewRect = new Rect();

    private IMMessageInputBar inputBar;
    private ChatThread.ThreadType threadType;

    private SIXmppChat chat;
    private SIXmppGroupChat groupChat;

    private ImageView dragBgView;

    /**
     * Registered on the recorder before each startRecord; its complete() decides whether the clip
     * is dropped, forced to send or finished normally.
     */
    private RecordCompleteListener completeListener = new RecordCompleteListener();

    /**
     * The context must be the hosting Activity, because it is cast to look up the mic, cancel and
     * record button views by id.
     */
    public AudioRecordTouchListener(Context context, IMMessageInputBar inputBar, String threadId, ChatThread.ThreadType threadType) {
        this.context = context;
        this.threadType = threadType;
        recorder = new IlbcRecorder();
        amplitudeView = (IlbcAmplitudeView) ((Activity) context).findViewById(R.id.im_message__mic);
        cancelSendView = (CancelSendAudioView) ((Activity) context).findViewById(R.id.cancel_send_mic);
        recordButton = (Button) ((Activity) context).findViewById(R.id.im_message__button_record);
        this.threadId = threadId;
        this.inputBar = inputBar;
        amplitudeView.setIlbcRecorder(recorder);
        // 创建聊天对象
        chat = ChatDataCleaner.getInstance().getChatManager().createChat(threadId);
        // A one-to-one chat and a group chat are both created for the same thread id;
        // finishRecording picks between them using threadType.
        groupChat = ChatDataCleaner.getInstance().getGroupChatManager().createChat(threadId);
    }

    /**
     * Press position captured at ACTION_DOWN; MOVE and UP subtract it from getRawX/getRawY to get
     * the drag offset.
     */
    float touchDownX;
    float touchDownY;
    int deltaX;
    int deltaY;

    /**
     * Decided on release from the drag offset, then read by the completion callback and
     * finishRecording to choose between deleting and sending the clip.
     */
    boolean cancelled;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Declining other views leaves their touches to them; this listener acts only for the
        // record button.
        if (v.getId() != R.id.im_message__button_record)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelled = false;
                touchDownX = event.getX();
                touchDownY = event.getY();
                inputBar.showRecordHint();

                // A new clip starts only if none is running, and keepRecording is reset so that
                // this press's release stops it.
                if (!recording) {
                    keepRecording = false;
                    recording = true;
                    uiHandler.sendEmptyMessage(0);
                    // The file name is the current time in milliseconds, e.g. 12345 gives
                    // AUDIO_DIR + "12345.caf".
                    recordFilePath = SpannableTextBuilder.AUDIO_DIR + System.currentTimeMillis() + ".caf";
                    File outFile = new File(recordFilePath);
                    if (outFile != null) {
                        File dir = outFile.getParentFile();
                        // The parent directory is created on demand so the recorder can write the
                        // file on first use.
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        try {
                            recorder.setSavePath(recordFilePath);
                            recorder.setOnRecordCompleteListener(completeListener);
                            recorder.startRecord();
                        } catch (Exception e) {
                            // A start failure is reported as the microphone being in use; clearing
                            // recording and sending message 1 restores the idle button so a later
                            // press can try again.
                            recording = false;
                            uiHandler.sendEmptyMessage(1);
                            Toast.makeText(context, context.getResources().getString(R.string.im_mic_inuse), Toast.LENGTH_LONG).show();
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }
                    }
                } else {
                    // A press during a running recording only marks it to continue, so its release
                    // skips stopRecord.
                    keepRecording = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    // Refresh the amplitude view's screen bounds, which updateDragState compares
                    // the vertical offset against.
                    amplitudeView.getGlobalVisibleRect(viewRect);
                }
                deltaX = (int) (event.getRawX() - touchDownX);
                deltaY = (int) (event.getRawY() - touchDownY);
                if (recording) {
                    updateDragState(deltaX, deltaY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                try {
                    deltaX = (int) (event.getRawX() - touchDownX);
                    deltaY = (int) (event.getRawY() - touchDownY);

                    if (recording) {
                        amplitudeView.getGlobalVisibleRect(viewRect);
                    }
                    // An offset inside [top, bottom] of the amplitude view's rectangle marks the
                    // clip cancelled, and anything outside keeps it for sending. For example, with
                    // top 400 and bottom 700, deltaY 500 cancels and deltaY 50 sends.
                    if (deltaY > viewRect.bottom || deltaY < viewRect.top) {
                        cancelled = false;
                    } else {
                        cancelled = true;
                    }
                    cancelSendView.setVisibility(View.GONE);
                    // Stop only a clip this press started; sending or deleting the file is left to
                    // RecordCompleteListener.
                    if (recording && !keepRecording) {
                        try {
                            recorder.stopRecord();
                        } catch (Exception e) {
                            e.printStackTrace();
                            recording = false;
                            uiHandler.sendEmptyMessage(1);
                        }
                    }
                    inputBar.hideRecordHint();
                } catch (Throwable e) {
                    // Any error during release is caught and shown as a generic error toast
                    // instead of escaping from touch dispatch.
                    Toast.makeText(context, context.getString(R.string.inner_error), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                // Unhandled actions are not consumed; returning true below keeps the button
                // receiving the rest of the gesture.
                return false;
        }
        return true;
    }

    class RecordCompleteListener implements IlbcRecorder.OnRecordCompleteListener {

        @Override
        public void complete() {
            // Anything under 1000 ms is too short: the file is deleted, the state reset and the
            // button restored. A toast is shown only if the user had not already cancelled.
            if(recorder != null && recorder.getRecordDuration()/1000 < 1){
                uiHandler.sendEmptyMessage(1);
                if (recordFilePath != null) {
                    new File(recordFilePath).delete();
                    recordFilePath = null;
                }
                recording = false;
                if(!cancelled) {
                    Toast.makeText(context, context.getResources().getString(R.string.record_time_short), Toast.LENGTH_LONG).show();
                }
            } else if(recorder != null && recorder.getRecordDuration()/1000 >= 60){
                // At 60000 ms or more the clip is sent wherever the finger is: cancel is cleared,
                // the cancel view hidden, message 2 hides the record hint, then finishRecording
                // sends it.
                if (recording) {
                    amplitudeView.getGlobalVisibleRect(viewRect);
                }
                cancelled = false;
                cancelSendView.setVisibility(View.GONE);
                uiHandler.sendEmptyMessage(2);
                finishRecording();
            } else {
                finishRecording();
            }
        }

    }

    /**
     * The first call only creates the drag background image; later calls swap its drawable.
     * Decisions read the deltaY field and viewRect, which onTouch sets just before calling.
     */
    private void updateDragState(float x, float y) {
        if (dragBgView == null) {
            ImageView cancel = new ImageView(context);
            cancel.setImageResource(R.drawable.record_drag_bg);
            dragBgView = cancel;

        } else {
            // Same zone test as on release, so the feedback matches what release will do: outside
            // shows the amplitude view and record hint, inside shows the cancel view and cancel
            // hint.
            if (deltaY > viewRect.bottom || deltaY < viewRect.top) {
                dragBgView.setImageResource(R.drawable.record_drag_bg);
                amplitudeView.setVisibility(View.VISIBLE);
                cancelSendView.setVisibility(View.GONE);
                inputBar.showRecordHint();
            } else {
                dragBgView.setImageResource(R.drawable.record_drag_delbg);
                amplitudeView.setVisibility(View.GONE);
                cancelSendView.setVisibility(View.VISIBLE);
                inputBar.showCancelHint();
            }
        }
    }

    /**
     * Does nothing unless recording is true; otherwise both branches end with recording false,
     * recordFilePath null and message 1 restoring the button.
     */
    private void finishRecording() {
        if (recording) {
            uiHandler.sendEmptyMessage(1);
            // A cancelled clip is deleted only if its file exists.
            if (cancelled) {
                String temp = recordFilePath;
                recordFilePath = null;
                if (temp != null) {
                    File outFile = new File(temp);
                    if (outFile != null && !outFile.exists()) {
                        temp = null;
                    }
                    if (temp != null) {
                        outFile.delete();
                    }
                }
                recording = false;
            } else {
                String temp = recordFilePath;
                recordFilePath = null;
                if (temp != null) {
                    File outFile = new File(temp);
                    if (outFile != null && !outFile.exists()) {
                        temp = null;
                    }
                    // A clip is sent only if its file exists and the thread id is non-null and
                    // non-empty; otherwise it is dropped quietly while state is still reset.
                    if ((temp != null) && (threadId != null)
                            && !threadId.equals("")) {
                        // threadType is matched by ordinal against SIXmppThreadInfo.Type, so both
                        // enums must keep the same constant order; any type other than GROUP or
                        // BATCH goes to the one-to-one chat.
                        if (SIXmppThreadInfo.Type.GROUP.ordinal() == threadType.ordinal()) {
                            groupChat.sendAudioMessage(temp);
                        } else if (SIXmppThreadInfo.Type.BATCH.ordinal() == threadType.ordinal()) {
                            OnconIMCore.getInstance().sendAudioMessage(threadId, temp, SIXmppThreadInfo.Type.BATCH);
                        } else {
                            chat.sendAudioMessage(temp);
                        }
                    }
                }
                recording = false;
            }
        }
    }

    /**
     * Message codes: 0 means recording started (animation on, pressed background), 1 means it
     * ended or failed (animation off, normal background), 2 means the time limit hid the record
     * hint.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    amplitudeView.startAnimation();
                    recordButton.setBackgroundResource(R.drawable.bg_im_speaker_h);
                    break;
                case 1:
                    amplitudeView.stopAnimation();
                    recordButton.setBackgroundResource(R.drawable.bg_im_speaker_n);
                    break;
                case 2:
                    inputBar.hideRecordHint();
                    break;
            }
        }
    };

}
