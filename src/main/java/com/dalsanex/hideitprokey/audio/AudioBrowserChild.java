package com.dalsanex.hideitprokey.audio;

import com.dalsanex.util.MediaDatabase;

/**
 * The songs of one music folder: VideoBrowserChild's screen and jobs for MediaDatabase's audio,
 * under the music folder, with the music sort order.
 */
public class AudioBrowserChild extends VideoBrowserChild {
	{
		type = MediaDatabase.MediaTypes._audio;
	}
}
