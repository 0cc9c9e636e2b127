/*
 * Gets one frame from an ImageProducer by blocking until a FrameGrabber delivers it, then serves
 * that frame through the SimpleFrameProducer base.
 */
package lt.selmera.image;

import lt.selmera.chart.android.stubs.java.awt.image.ImageProducer;

public class SingleFrameGrabber extends SimpleFrameProducer {
	private static class SimpleFameConsumer implements FrameConsumer {
		RGBBitmap frame;
		
		public SimpleFameConsumer () {
			frame = null;
		}
		
		public synchronized RGBBitmap getFrame () throws InterruptedException {
			// The loop covers spurious wakeups, so this returns only after updateFrame has stored
			// a non-null frame.
			while (frame == null) {
				wait ();
			}
			
			return frame;
		}
		
		public synchronized void updateFrame (RGBBitmap newFrame) {
			frame = newFrame;
			notify ();
		}
	}
	
	protected ImageProducer source;
	
	public SingleFrameGrabber (ImageProducer source) {
		super (null);
		
		this.source = source;
	}
	
	public void addConsumer (FrameConsumer consumer) {
		try {
			// The source is grabbed on the first call and skipped once frame is set; after an
			// interrupt the flag is restored and the consumer is still added.
			if (frame == null) {
				frame = grab (source);
			}
		} catch (InterruptedException e) {
			Thread.currentThread ().interrupt ();
		}
		
		super.addConsumer (consumer);
	}

	public static RGBBitmap grab (ImageProducer source) throws InterruptedException {
		FrameGrabber grabber = new FrameGrabber (source);
		SimpleFameConsumer sink = new SimpleFameConsumer ();
		
		grabber.addConsumer (sink);
		
		try {
			return sink.getFrame ();
		} finally {
			grabber.removeConsumer (sink);
		}
	}
}
