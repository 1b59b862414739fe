package com.brinetec.android.plugin.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinetec.android.plugin.location.RecordFile;
import com.brinetec.android.plugin.util.DeviceUtil;
import com.brinetec.android.plugin.util.ResourceUtil;

import java.io.IOException;

@SuppressLint({ "ViewConstructor" })
public final class VoiceRecordPopup extends PopupWindow {
	Context context;
	Handler handler;

    Button cancelButton;//取消录音按钮
    Button startButton;//开始录音按钮
    Button finishButton;//结束录音按钮
    Button playButton;//播放按钮
    
    TextView timeText;//录音时间文本框
    
    int maxSeconds = 5;//录音时长限制,默认5s
    int elapsed;
    
    Runnable timerTask = new RecordTimerTask(this);
    RecordCallback callback;
    
    private static VoiceRecordPopup instance;
    private View contentView;
    private MediaRecorder recorder;
    private MediaPlayer player;//播放器使用原生的播放器
    public boolean recording;
    public boolean playing;
    
    
    private VoiceRecordPopup(View view, Context context, int sec) {
        super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        this.context = context;
        this.contentView = view;
        this.maxSeconds = sec;
        
        this.handler = new Handler();
        this.timeText = (TextView)this.findView("time");
        
        this.startButton = (Button)this.findView("btnStart");
        this.startButton.setOnClickListener(new RecordStartListener(this));
        
        this.playButton = (Button)this.findView("btnPlay");
        this.playButton.setOnClickListener(new PlayClickListener(this));
        this.playButton.setEnabled(false);
        
        this.finishButton = (Button)this.findView("btnFinish");
        this.finishButton.setOnClickListener(new FinishClickListener(this));
        this.finishButton.setEnabled(false);
        
        this.cancelButton = (Button)this.findView("btnCancel");
        this.cancelButton.setOnClickListener(new RecordCancelClickListener(this));

    }
    
    
    /**
     * 开始录音
     * @param sec 最大录音时长
     * @return 0正常 1设备不可用 2正在播放 3正在录音 4录音失败
     */
    private int startRecording(int sec) {
    	int ret = 0;
    	
    	if(!DeviceUtil.isStorageAvailable()) {
    		return 1;
    	}
    	
    	if(playing == true) return 2;//正在播放
    	if(recording == true) return 3;//正在录音
    	 
    	try{
	        recorder = new MediaRecorder();
	        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
	        recorder.setOutputFile(RecordFile.path);
	        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.prepare();
	   
			recorder.start();
			
			Thread thread = new Thread(new RecordThread(this, sec));
			thread.start();
			
			recording = true;
    	} catch (IOException e) {
    		recording = false;
    		ret = 4;
		}

    	return ret;
    }
    
    
    /**
     * 结束录音
     * @return 0正常 1失败
     */
    public final int stopRecording() {
        int result = 0;
        
        try{
        	if(recording == true) {
	        	recorder.stop();
	        	recorder.release();
	        	recorder = null;
	        	recording = false;
	        	
        	}
        } catch(Exception e){
        	result = 1;
		}

        return result;
    }
    
    
    /**
     * 启动播放
     * @return 0为正常 1为正在录音 2为正在播放 3为文件异常
     */
    public final int startPlayback() {
    	int ret = 0;
    	if(recording == true) return 1;//正在录音
    	if(playing == true) return 2;//重复播放
    	
    	try {
    	    player = new MediaPlayer();
    	    player.setDataSource(RecordFile.path);
    	  
    	    player.prepare();
    	    player.start();
    	    player.setOnCompletionListener(new PlaybackCompletionListener(this));

    	    playing = true;
    	} catch (IOException e) {
    		playing = false;
    		ret = 3;//文件异常
		}
    	
    	return ret;
    }
    
    private View findView(String str) {
    	return ResourceUtil.findViewByName(contentView, context, str);
    }
    
    
    /**
     * 创建语音录制对话框.
     * @param context 调用录音的Activity
     * @param view 弹出位置
     * @param max 录音时长
     * @param callback 录音回调
     * @return VoiceRecordPopup
     */
    public static VoiceRecordPopup show(Context context, View view, int max, RecordCallback callback) {
        View recordView = ResourceUtil.inflateLayout(context, "brinetec_plugin_record");
        if(VoiceRecordPopup.instance == null) {
            VoiceRecordPopup.instance = new VoiceRecordPopup(recordView, context, max);
            VoiceRecordPopup.instance.setBackgroundDrawable(new BitmapDrawable());
            VoiceRecordPopup.instance.update();
            VoiceRecordPopup.instance.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            VoiceRecordPopup.instance.callback = callback;
        }

        return VoiceRecordPopup.instance;
    }

    static int access$3000(VoiceRecordPopup popup, int sec) {
        return popup.startRecording(sec);
    }
    
    @Override
    public final void dismiss() {
    	this.handler.removeCallbacks(timerTask);
    	this.handler = null;
    	
    	VoiceRecordPopup.instance = null;
        super.dismiss();
    }
}
