/*
 * Records microphone audio into a cache file and plays that file back, keyed by the phrase passed
 * as name. getFileName turns name into a file name, and the constructor, start and
 * playSoundRecorded all use it to reach the same file. start creates and starts a MediaRecorder,
 * and stop ends the recording and marks the object recorded. stop keeps mRecorder set, so a later
 * start does nothing until release clears it. release frees both the recorder and the player, and
 * player access is synchronized on this.
 */
package com.jalnotia.americanenglish.object;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.jalnotia.americanenglish.common.Def;

import mivavo.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

public class Recorder {
	private MediaRecorder mRecorder = null;
	private MediaPlayer mp3Sound;
	boolean isRecording = false;
	boolean isRecorded = false;
	Context context = null;
	String name = "";
	public Recorder(Context context,String name){
		this.context = context;
		this.name = name;
		// isRecorded begins true only when getCacheFile finds a file for this name in the record
		// folder, so a phrase recorded earlier can be replayed at once.
		File file = UtilStorage.getCacheFile(context, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_RECORD_FOLDER_NAME, getFileName());
		if (file!=null) {
			isRecorded = true;
		}else {
			isRecorded = false;
		}
	}
	public boolean isRecording() {
		return isRecording;
	}
	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}
	public boolean isRecorded() {
		return isRecorded;
	}
	public void setRecorded(boolean isRecorded) {
		this.isRecorded = isRecorded;
	}
	/**
	 * Does nothing while a recorder exists. If the file cannot be made or prepare or start throws,
	 * the recorder is released and dropped and isRecording stays false.
	 */
	public void start(){
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			File file = UtilStorage.createCacheFile(context, 1048576L, Def.SDCARD_FOLDER, Def.SDCARD_RECORD_FOLDER_NAME, getFileName(), false);
			if (file==null) {
				mRecorder.release();
				mRecorder = null;
				return;
			}
			mRecorder.setOutputFile(file.getAbsolutePath());
			try {
				mRecorder.prepare();
				mRecorder.start();
				// isRecording turns true only after prepare and start both succeed.
				setRecording(true);
			} catch (Exception e) {
				mRecorder.release();
				mRecorder = null;
			}
		}
	}
	public void stop(){
		if (mRecorder!=null) {
			try {
				// Any exception from stop is swallowed, and the flags below are still updated.
				mRecorder.stop();
			} catch (Exception e) {
			}
		}
		
		setRecording(false);
		// This is set true even when no recorder existed or stop threw.
		setRecorded(true);
		
	}
	public double getAmplitude(){
		if (mRecorder!=null) {
			// MediaRecorder returns the largest amplitude sampled since the previous call, so
			// polling gives a per-interval peak. Without a recorder the value is 0.
			return mRecorder.getMaxAmplitude();
		}
		return 0;
	}
	private String getFileName(){
		// Example: " What's up, Bob? " is trimmed and lowercased, then loses ?, ' and , to give
		// "whats up bob". The replacements below then make it "whats_up_bob". Lowercasing uses the
		// default locale, so the result can differ between device languages.
		String fileName = name.trim().toLowerCase(Locale.getDefault()).replace("?", "").replace("'", "").trim().replace(".", "").trim().replace(",", "").trim().replace("!", "").trim();
		if (fileName.contains(" ")) {
			fileName = fileName.replace(" ", "_");
		}
		if (fileName.contains("-")) {
			fileName = fileName.replace("-", "_");
		}
		if (fileName.contains("/")) {
			fileName = fileName.replace("/", "_");
		}
		
		return fileName;
	}
	public void stopPlayRecorded(){
		synchronized (this) {
			try {
				if (mp3Sound != null) {
					mp3Sound.release();
				}
			} catch (Exception e) {
			}
			mp3Sound = null;
		}
	}
	/**
	 * An existing player is reset and reused, otherwise a new one is made. The return is the
	 * player's getDuration, or 0 once a failure has released and nulled the player.
	 */
	public int playSoundRecorded(){
		synchronized (this) {
		try {
			if (mp3Sound != null)
				mp3Sound.reset();
			else{
				mp3Sound = new MediaPlayer();		
			}
			File file = UtilStorage.getCacheFile(context, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_RECORD_FOLDER_NAME, getFileName());
			if(file != null){
				// Close inputStream after set data
				try (FileInputStream fis = new FileInputStream(file)) {
					mp3Sound.setDataSource(fis.getFD());
				}
				mp3Sound.prepare();
				mp3Sound.start();	
			}
		} catch (Exception e) {
			// On any failure the player is released and nulled, so the next call starts from a new
			// MediaPlayer.
			if (mp3Sound != null)
				mp3Sound.release();
			mp3Sound = null;
		}
		}
		if (mp3Sound!=null) {
			return mp3Sound.getDuration();
		}else {
			return 0;
		}
	}
	/**
	 * Frees the player under the same lock as playback and then the recorder, swallowing errors
	 * from either, and nulls both references.
	 */
	public void release(){
		synchronized (this) {
		if (mp3Sound != null) {
			try {
				mp3Sound.release();
			} catch (Exception e) {
			}
			mp3Sound=null;
		}
		}
		if(mRecorder!=null) {
			try {
				mRecorder.release();
			} catch (Exception e) {
			}
			mRecorder = null;
		}
		
	}
}
