/*
 * Plays short sounds through one shared SoundPool. getInstance lazily creates a single instance,
 * and init must run before addSound or play to set the context and create the pool. addSound loads
 * a resource under the caller's index, and play starts that sound at the current media volume.
 */
package com.jaltevo.orangecamerafree;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class SoundManager
{
	static SoundManager instance;
	SoundPool pool;
	Context context;
	// Index given by the caller -> the pool's sound id
	SparseIntArray sounds = new SparseIntArray();

	static SoundManager getInstance()
	{
		if(instance==null)
			instance = new SoundManager();
		return instance;
	}
	void init(Context c)
	{
		context = c;
		pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}
	void addSound(int index, int resId)
	{
		sounds.put(index, pool.load(context, resId, 1));
	}
	void play(int index)
	{
		// Plays at the media volume
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Media volume 5 of a maximum of 15 gives v = 0.333 on both channels.
		float v = am.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		pool.play(sounds.get(index), v, v, 1, 0, 1f);
	}
}
