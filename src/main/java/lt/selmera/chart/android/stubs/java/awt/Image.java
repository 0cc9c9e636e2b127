/*
 * Wraps an Android Bitmap behind an AWT-style Image: pixel reads and writes go straight to the
 * bitmap, and getGraphics opens a Graphics2D on a new Canvas over it. Scaling builds a new
 * bitmap-backed Image. Pixel data can also flow through a producer and consumer pair:
 * OffScreenImageSource pushes this image's rows one at a time to a consumer, and the inner
 * Consumer collects pixels sent by a producer into one ARGB array, which setImage installs as the
 * bitmap when a frame completes.
 */
package lt.selmera.chart.android.stubs.java.awt;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Hashtable;

import lt.selmera.chart.android.stubs.java.awt.image.ColorModel;
import lt.selmera.chart.android.stubs.java.awt.image.ImageConsumer;
import lt.selmera.chart.android.stubs.java.awt.image.ImageObserver;
import lt.selmera.chart.android.stubs.java.awt.image.ImageProducer;

public class Image {
    
	/**
	 * Scaling hints are bit flags, and getScaledInstance smooths when either of these bits is set.
	 */
	public static final int SCALE_AREA_AVERAGING = 16;    
	public static final int SCALE_SMOOTH = 4;    
    
	public static final int TYPE_3BYTE_BGR = 0x5;
	public static final int TYPE_4BYTE_ABGR = 0x6;
    public static final int TYPE_INT_ARGB = 0x2;
    public static final int TYPE_INT_RGB = 0x1;

    protected Bitmap bitmap;

    private ImageProducer producer;
    
    protected Image(Bitmap bitmap, int width, int height, boolean smooth) {
    	this.bitmap = Bitmap.createScaledBitmap(bitmap, width, height, smooth);
 	}
    
    protected Image (int width, int height) {
        this.bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
    }
    
    /**
     * The bitmap stays null until the producer completes a frame through the Consumer callbacks;
     * an OffScreenImageSource delivers everything inside startProduction, before this constructor
     * returns.
     */
    protected Image (ImageProducer producer) {
        this.producer = producer;
        producer.startProduction(new Consumer());
    }

    public Image (Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Graphics2D createGraphics() {
        return getGraphics();
    } 

    public void flush() {        
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
    
    public ColorModel getColorModel() {
        return ColorModel.getRGBdefault();
    }
    
    /**
     * Each call makes a new Canvas and a default Paint, so Graphics2D state such as colour, font
     * or transform is not shared between calls.
     */
    public Graphics2D getGraphics() {
        final Canvas c = new Canvas( bitmap );
        final android.graphics.Paint p = new android.graphics.Paint();
        
        return new Graphics2D(c, p);
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public int getHeight(Object observer) {
        return bitmap.getHeight();
    }
    
    public int getRGB(int x, int y) {
        return bitmap.getPixel(x, y);
    }
    
    public void getRGB(int startX, int startY, int w, int h, int rgbArray[], int offset, int scansize) {
        bitmap.getPixels(rgbArray, offset, scansize, startX, startY, w, h);
    } 
    
    public Image getScaledInstance(int width, int height, int hints)
    {
    	// Hints of 4 or 16 request smoothing, while 0 does not.
    	return new Image(bitmap, width, height, (hints & SCALE_SMOOTH) != 0 || (hints & SCALE_AREA_AVERAGING) != 0);
    }

    public ImageProducer getSource() {
        // Created lazily and kept; an image built from a producer returns that producer.
        if (producer == null) {
            producer = new OffScreenImageSource(this);
        }
        return producer;
    }

    public int getType() {
        // Reports this fixed type whatever the bitmap's configuration.
        return TYPE_4BYTE_ABGR;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getWidth(ImageObserver observer) {
        return bitmap.getWidth();
    }

    protected void setImage(int width, int height, int[] pixels) {
        // The bitmap is reused only when its size matches, and the null check comes first so
        // getWidth is never called on a missing bitmap. Rows are written with a scansize equal to
        // width, so pixels must hold at least width * height values.
        if (bitmap == null || width != getWidth() || height != getHeight()) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);            
        }
        setRGB(0, 0, width, height, pixels, 0, width);
    }
    
    public void setRGB(int x, int y, int rgb) {
        bitmap.setPixel(x, y, rgb);        
    }
    
    public void setRGB(int startX, int startY, int w, int h, int rgbArray[], int offset, int scansize) {
        bitmap.setPixels(rgbArray, offset, scansize, startX, startY, w, h);
    }
    
    /**
     * Serves an image's pixels: adding a consumer triggers a full push of dimensions, colour
     * model, rows and a completion call, all synchronously. Width and height are read once, at
     * construction.
     */
    private static class OffScreenImageSource implements ImageProducer { 

        private ImageConsumer theConsumer; 
        private Image image;
        private int width, height; 

        public OffScreenImageSource(Image image) { 
            this.image = image; 
            this.width = image.getWidth(); 
            this.height = image.getHeight(); 
        } 

        /**
         * Method to actually make the pixel data, and push it to the consumer. 
         */
        private void produce() { 
            // A NullPointerException during delivery ends production, and the consumer gets the
            // error status only if one is still attached.
            try { 
                theConsumer.setDimensions(image.getWidth(), image.getHeight()); 

                sendPixels(); 

                // Frame done, pixels are kept by the consumer
                theConsumer.imageComplete(2); 
            } catch (NullPointerException e) { 
                if (theConsumer != null) { 
                    // Error
                    theConsumer.imageComplete(1); 
                } 
            } 
        } 

        /**
         * Play it safe and send pixels as ints. 
         */
        private void sendPixels() { 
            ColorModel colorModel = image.getColorModel(); 
            theConsumer.setColorModel(image.getColorModel()); 
            // One row buffer is reused for every row, so it holds width ints whatever the height;
            // each row is read with getRGB and passed on unchanged.
            int[] bits = new int[width]; 
            
            for (int y = 0; y < height; y++) { 
                image.getRGB(0, y, width, 1, bits, 0, width); 
                theConsumer.setPixels(0, y, width, 1, colorModel, bits, 0, width); 
            } 
        } 

        /**
         * Holds one consumer at a time: a new consumer replaces the previous one, and production
         * then runs inside this synchronized call.
         */
        public synchronized void addConsumer(ImageConsumer consumer) { 
            theConsumer = consumer; 
            produce(); 
        } 

        public synchronized boolean isConsumer(ImageConsumer consumer) { 
            return (consumer == theConsumer); 
        } 

        public synchronized void removeConsumer(ImageConsumer consumer) { 
            if (theConsumer == consumer) { 
                theConsumer = null; 
            } 
        } 

        public void startProduction(ImageConsumer consumer) { 
            addConsumer(consumer); 
        }
    } 
    
    /**
     * An inner class so that completion can call setImage on the enclosing Image. setDimensions
     * must come before any setPixels call because the buffer is allocated there.
     */
    private class Consumer implements ImageConsumer {

        private int[] pixels;
        private int width;
        private int height;

        public void imageComplete(int status) {
            switch (status) {
                case 3:
                    // We have a one-frame image
                    setImage(width, height, pixels);
                    // After the case 3 publish the buffer is dropped, while case 2 keeps it for
                    // further setPixels calls.
                    pixels = null;
                    break;
                case 2:
                    // We have a (possibly non-final) frame of a multi-frame
                    // image. Make that image available
                    setImage(width, height, pixels);
                    break;
                default:
                    break;
            }
        } 

        public void setColorModel(ColorModel model) {
        } 

        public void setDimensions(int width, int height) {
            // The existing buffer and its contents are kept when the size is unchanged; otherwise
            // a zeroed width * height array is allocated, so 4 by 3 gives 12 ints.
            if ( pixels != null && width == this.width && height == this.height )
                return;
            
            this.width = width;
            this.height = height;
            pixels = new int[width * height];
        } 
        
        public void setHints(int hintFlags) {
        }

        public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pix, int off, int scansize) {
            int srcOff = off;
            // dstOff starts at the row-major index of (x, y) in the full image. After each row the
            // source skips its padding (scansize - w) and the destination moves to the same column
            // on the next row; with width 10, x 2, y 1 and w 3, indexes 12 to 14 are written, then
            // dstOff moves from 15 by 7 to 22.
            int dstOff = x + y * width;

            for (int dy = 0; dy < h; dy++) {
                for (int dx = 0; dx < w; dx++) {
                    // Each byte is masked to 0..255 and converted to an ARGB value by the model.
                    pixels[dstOff++] = model.getRGB(pix[srcOff++] & 0xff);
                } // for dx

                srcOff += scansize - w;
                dstOff += width - w;
            } // for dy
        } 

        public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pix, int off, int scansize) {
            int srcOff = off;
            int dstOff = x + y * width;
            int[] ourPixels = pixels;

            for (int dy = 0; dy < h; dy++) {
                for (int dx = 0; dx < w; dx++) {
                    // Int pixels are stored exactly as given, and the model is not consulted.
                    ourPixels[dstOff++] = pix[srcOff++];
                } // for dx

                srcOff += scansize - w;
                dstOff += width - w;
            } // for dy
        }
        
        public void setProperties(Hashtable<?, ?> props) {
            // Unsupported. Do nothing...
        }

    }

}
