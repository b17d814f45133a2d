package com.dalsanex.hideitprokey.audio;

/**
 * The songs of one music folder: VideoBrowserChild's screen and jobs for MediaDatabase type 3,
 * under the music folder, with the music sort order.
 */
public class AudioBrowserChild extends VideoBrowserChild {
	{
		type = 3;
	}
}
