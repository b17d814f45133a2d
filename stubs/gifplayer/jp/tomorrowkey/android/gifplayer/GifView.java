/*
 * Stand-in for the outside GIF player library (jp.tomorrowkey.android.gifplayer), which no
 * registry serves: a small working replacement with the members GifActivity calls. It decodes
 * the GIF file itself (LZW, frame disposal, interlace, transparency) and plays its frames with
 * their own delays.
 */
package jp.tomorrowkey.android.gifplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GifView extends View {

	public interface decodeListener {
		void started();

		void completed();
	}

	/** 1 once a picture of one frame is decoded (nothing to play), 2 for an animation. */
	public int imageType = 0;

	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Integer> delays = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private decodeListener listener;
	private int current;
	private boolean paused = true;
	private boolean wantPlay;

	private final Runnable tick = new Runnable() {
		public void run() {
			if (paused || frames.isEmpty())
				return;
			current = (current + 1) % frames.size();
			invalidate();
			handler.postDelayed(this, delays.get(current));
		}
	};

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDecodeListener(decodeListener l) {
		listener = l;
	}

	/** Decodes the file on a thread of its own; the listener hears when it starts and ends. */
	public void setGif(final String path) {
		if (listener != null)
			listener.started();
		new Thread() {
			public void run() {
				final List<Bitmap> f = new ArrayList<Bitmap>();
				final List<Integer> d = new ArrayList<Integer>();
				try {
					InputStream in = new FileInputStream(path);
					new Decoder(readAll(in)).decode(f, d);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					public void run() {
						frames.clear();
						frames.addAll(f);
						delays.clear();
						delays.addAll(d);
						current = 0;
						imageType = f.size() > 1 ? 2 : 1;
						invalidate();
						if (wantPlay)
							play();
						if (listener != null)
							listener.completed();
					}
				});
			}
		}.start();
	}

	public void play() {
		wantPlay = true;
		if (!paused || frames.size() < 2)
			return;
		paused = false;
		handler.postDelayed(tick, delays.get(current));
	}

	public void pause() {
		wantPlay = false;
		paused = true;
		handler.removeCallbacks(tick);
	}

	public boolean isPaused() {
		return paused;
	}

	public void stop() {
		pause();
		current = 0;
		invalidate();
	}

	public void nextFrame() {
		if (!frames.isEmpty()) {
			current = (current + 1) % frames.size();
			invalidate();
		}
	}

	public void prevFrame() {
		if (!frames.isEmpty()) {
			current = (current + frames.size() - 1) % frames.size();
			invalidate();
		}
	}

	public void cleanUp() {
		pause();
		for (Bitmap b : frames)
			b.recycle();
		frames.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (frames.isEmpty())
			return;
		Bitmap b = frames.get(current);
		float s = Math.min((float) getWidth() / b.getWidth(), (float) getHeight() / b.getHeight());
		int w = (int) (b.getWidth() * s), h = (int) (b.getHeight() * s);
		int l = (getWidth() - w) / 2, t = (getHeight() - h) / 2;
		canvas.drawBitmap(b, null, new Rect(l, t, l + w, t + h), null);
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** Reads a GIF89a/87a file into whole frames (ARGB) and their delays in ms. */
	static class Decoder {
		private final byte[] data;
		private int pos;

		Decoder(byte[] data) {
			this.data = data;
		}

		private int u8() {
			return data[pos++] & 0xff;
		}

		private int u16() {
			return u8() | (u8() << 8);
		}

		private int[] colorTable(int size) {
			int[] table = new int[size];
			for (int i = 0; i < size; i++)
				table[i] = 0xff000000 | (u8() << 16) | (u8() << 8) | u8();
			return table;
		}

		private byte[] subBlocks() {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int len;
			while ((len = u8()) > 0) {
				out.write(data, pos, len);
				pos += len;
			}
			return out.toByteArray();
		}

		void decode(List<Bitmap> frames, List<Integer> delays) {
			if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F')
				return;
			pos = 6;
			int width = u16(), height = u16(), packed = u8();
			pos += 2;
			int[] global = (packed & 0x80) != 0 ? colorTable(2 << (packed & 7)) : null;
			int[] canvas = new int[width * height];
			int delay = 100, disposal = 0, transparent = -1;
			while (pos < data.length) {
				int block = u8();
				if (block == 0x21) {
					int label = u8();
					if (label == 0xF9) {
						u8();
						int p = u8();
						disposal = (p >> 2) & 7;
						delay = Math.max(20, u16() * 10);
						int index = u8();
						transparent = (p & 1) != 0 ? index : -1;
						u8();
					} else {
						subBlocks();
					}
				} else if (block == 0x2C) {
					int fx = u16(), fy = u16(), fw = u16(), fh = u16(), p = u8();
					int[] table = (p & 0x80) != 0 ? colorTable(2 << (p & 7)) : global;
					boolean interlaced = (p & 0x40) != 0;
					int minCodeSize = u8();
					byte[] pixels = lzw(subBlocks(), minCodeSize, fw * fh);
					int[] before = disposal == 3 ? canvas.clone() : null;
					for (int i = 0; i < fh; i++) {
						int y = fy + (interlaced ? interlacedRow(i, fh) : i);
						if (y >= height)
							continue;
						for (int x = 0; x < fw && fx + x < width; x++) {
							int index = pixels[i * fw + x] & 0xff;
							if (index != transparent && table != null && index < table.length)
								canvas[y * width + fx + x] = table[index];
						}
					}
					frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
					delays.add(delay);
					if (disposal == 2) {
						for (int y = fy; y < Math.min(height, fy + fh); y++)
							Arrays.fill(canvas, y * width + fx, y * width + Math.min(width, fx + fw), 0);
					} else if (before != null) {
						canvas = before;
					}
					delay = 100;
					disposal = 0;
					transparent = -1;
				} else {
					break;
				}
			}
		}

		/** The image row that the i-th stored row of an interlaced frame lands on. */
		private static int interlacedRow(int i, int h) {
			int[] starts = { 0, 4, 2, 1 }, steps = { 8, 8, 4, 2 };
			for (int pass = 0; pass < 4; pass++) {
				int rows = (h - starts[pass] + steps[pass] - 1) / steps[pass];
				if (i < rows)
					return starts[pass] + i * steps[pass];
				i -= rows;
			}
			return h - 1;
		}

		private static byte[] lzw(byte[] in, int minCodeSize, int count) {
			byte[] out = new byte[count];
			int clear = 1 << minCodeSize, end = clear + 1;
			short[] prefix = new short[4096];
			byte[] suffix = new byte[4096];
			byte[] stack = new byte[4097];
			for (int i = 0; i < clear; i++)
				suffix[i] = (byte) i;
			int codeSize = minCodeSize + 1, next = clear + 2, old = -1, first = 0;
			int bits = 0, bitCount = 0, inPos = 0, outPos = 0;
			while (outPos < count) {
				while (bitCount < codeSize && inPos < in.length) {
					bits |= (in[inPos++] & 0xff) << bitCount;
					bitCount += 8;
				}
				if (bitCount < codeSize)
					break;
				int code = bits & ((1 << codeSize) - 1);
				bits >>>= codeSize;
				bitCount -= codeSize;
				if (code == clear) {
					codeSize = minCodeSize + 1;
					next = clear + 2;
					old = -1;
					continue;
				}
				if (code == end)
					break;
				if (old == -1) {
					out[outPos++] = suffix[code];
					old = first = code;
					continue;
				}
				int c = code, top = 0;
				if (code >= next) {
					stack[top++] = (byte) first;
					c = old;
				}
				while (c >= clear) {
					stack[top++] = suffix[c];
					c = prefix[c];
				}
				first = suffix[c] & 0xff;
				stack[top++] = (byte) first;
				if (next < 4096) {
					prefix[next] = (short) old;
					suffix[next] = (byte) first;
					next++;
					if (next == (1 << codeSize) && codeSize < 12)
						codeSize++;
				}
				while (top > 0 && outPos < count)
					out[outPos++] = stack[--top];
				old = code;
			}
			return out;
		}
	}
}
