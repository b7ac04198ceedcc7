/*
 * Plain stand-in for a sound device, for machines that have none (CI, Xvfb): a mixer whose source
 * lines take the audio data at the pace of real playback and discard it, so that javax.sound.midi
 * sequencers can open their synthesizer and play. Java Sound lists the system's own mixers first,
 * so a real device is chosen whenever one exists. Registered in
 * META-INF/services/javax.sound.sampled.spi.MixerProvider.
 */
package nullaudio;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public final class NullAudioMixerProvider extends MixerProvider {

	private static final Mixer.Info INFO = new Mixer.Info("Null audio", "Watch", "Discards all sound", "1.0") {
	};
	private static final DataLine.Info LINE_INFO = new DataLine.Info(SourceDataLine.class,
			new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16,
					AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false));
	private static final NullMixer MIXER = new NullMixer();

	@Override
	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] {INFO};
	}

	@Override
	public Mixer getMixer(Mixer.Info info) {
		if (info == null || INFO.equals(info)) {
			return MIXER;
		}
		throw new IllegalArgumentException("Unknown mixer " + info);
	}

	/** Common part of the mixer and its lines: open state and no controls. */
	private abstract static class NullLine implements Line {

		protected volatile boolean open;

		@Override
		public void open() {
			open = true;
		}

		@Override
		public void close() {
			open = false;
		}

		@Override
		public boolean isOpen() {
			return open;
		}

		@Override
		public Control[] getControls() {
			return new Control[0];
		}

		@Override
		public boolean isControlSupported(Control.Type control) {
			return false;
		}

		@Override
		public Control getControl(Control.Type control) {
			throw new IllegalArgumentException("No controls");
		}

		/**
		 * Listeners are dropped, so they get no OPEN, CLOSE, START or STOP events, unlike a real
		 * Java Sound line, which sends a LineEvent for each.
		 */
		@Override
		public void addLineListener(LineListener listener) {
		}

		@Override
		public void removeLineListener(LineListener listener) {
		}
	}

	private static final class NullMixer extends NullLine implements Mixer {

		private final List<Line> lines = new ArrayList<>();

		@Override
		public Mixer.Info getMixerInfo() {
			return INFO;
		}

		@Override
		public Line.Info getLineInfo() {
			return new Line.Info(Mixer.class);
		}

		@Override
		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[] {LINE_INFO};
		}

		@Override
		public Line.Info[] getTargetLineInfo() {
			return new Line.Info[0];
		}

		@Override
		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
		}

		@Override
		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return new Line.Info[0];
		}

		@Override
		public boolean isLineSupported(Line.Info info) {
			return info.matches(LINE_INFO);
		}

		@Override
		public synchronized Line getLine(Line.Info info) {
			if (!isLineSupported(info)) {
				throw new IllegalArgumentException("Unsupported line " + info);
			}
			lines.removeIf(line -> !line.isOpen());
			Line line = new NullSourceLine();
			lines.add(line);
			return line;
		}

		@Override
		public int getMaxLines(Line.Info info) {
			return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
		}

		@Override
		public synchronized Line[] getSourceLines() {
			return lines.toArray(new Line[0]);
		}

		@Override
		public Line[] getTargetLines() {
			return new Line[0];
		}

		@Override
		public void synchronize(Line[] lines, boolean maintainSync) {
			throw new IllegalArgumentException("No synchronization");
		}

		@Override
		public void unsynchronize(Line[] lines) {
		}

		@Override
		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}
	}

	/** Takes the written frames as fast as a device would play them. */
	private static final class NullSourceLine extends NullLine implements SourceDataLine {

		private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
		private int bufferSize;
		private volatile boolean running;
		private long frames;

		@Override
		public Line.Info getLineInfo() {
			return LINE_INFO;
		}

		@Override
		public void open() {
			open(format);
		}

		@Override
		public void open(AudioFormat audioFormat) {
			open(audioFormat, (int) (audioFormat.getFrameRate() / 2) * audioFormat.getFrameSize());
		}

		@Override
		public void open(AudioFormat audioFormat, int size) {
			format = audioFormat;
			bufferSize = size;
			frames = 0;
			open = true;
		}

		@Override
		public int write(byte[] data, int offset, int length) {
			// A length that is not whole frames is cut down and fewer bytes are reported, where
			// SourceDataLine throws IllegalArgumentException; open and started state go unchecked.
			int count = length / format.getFrameSize();
			try {
				Thread.sleep((long) (count * 1000 / format.getFrameRate()));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			synchronized (this) {
				frames += count;
			}
			return count * format.getFrameSize();
		}

		/**
		 * Returns at once rather than blocking until queued data has played; write already slept
		 * for each chunk's playing time.
		 */
		@Override
		public void drain() {
		}

		@Override
		public void flush() {
		}

		@Override
		public void start() {
			running = true;
		}

		@Override
		public void stop() {
			running = false;
		}

		@Override
		public boolean isRunning() {
			return running;
		}

		@Override
		public boolean isActive() {
			return running;
		}

		@Override
		public AudioFormat getFormat() {
			return format;
		}

		@Override
		public int getBufferSize() {
			return bufferSize;
		}

		/**
		 * Always the full buffer size, whereas a real line reports the free space left in its
		 * buffer.
		 */
		@Override
		public int available() {
			return bufferSize;
		}

		@Override
		public int getFramePosition() {
			return (int) getLongFramePosition();
		}

		@Override
		public synchronized long getLongFramePosition() {
			return frames;
		}

		@Override
		public long getMicrosecondPosition() {
			return (long) (getLongFramePosition() * 1000000 / format.getFrameRate());
		}

		@Override
		public float getLevel() {
			return AudioSystem.NOT_SPECIFIED;
		}
	}
}
