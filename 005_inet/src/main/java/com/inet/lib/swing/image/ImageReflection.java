package com.inet.lib.swing.image;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

/**
 * Creates images with a reflection below them
 * 
 */
public class ImageReflection {

    /**
     * center puts a non-square image in the vertical middle of the frame, baseline puts it at the
     * bottom, and autoscale stretches it to fill the frame.
     */
    public enum CENTER_MODE {
        center, baseline, autoscale;
    }

    /**
     * Reflection height in pixels, or in percent of the frame height when percentReflect is set.
     */
    private int reflectSize = 30;

    private int width = 96;

    private int height = 96;

    private boolean percentSize = false;

    private boolean percentReflect = false;

    private Color bgColor = Color.WHITE;

    private Color labelBg = null;

    private int labelBgRadius = 0;

    private CENTER_MODE centerMode = CENTER_MODE.baseline;

    private int borderSize = 0;

    private Color borderColor = Color.GRAY;

    private boolean reflectBorder = true;

    /**
     * Alpha of the background overlay where the reflection starts. It ramps to 255 at the bottom,
     * so lower values leave more of the mirrored image showing.
     */
    private int alpha = 170;

    private Insets margin = new Insets(0, 0, 0, 0);

    /**
     * Set the size of the reflection
     * 
     * @param height the reflection height
     * @param inPercent true to set the height in percent
     * 
     */
    public void setReflectionSize(int height, boolean inPercent) {
        this.reflectSize = height;
        this.percentReflect = inPercent;
    }

    /**
     * Set the target size of the image
     * 
     * @param width the target width
     * @param height the target height
     * @param inPercent true to set the size in percent
     * 
     */
    public void setTargetSize(int width, int height, boolean inPercent) {
        this.width = width;
        this.height = height;
        this.percentSize = inPercent;
    }

    /**
     * Background color of the reflections
     * 
     * @param color the color
     */
    public void setReflectionBGColor(Color color) {
        this.bgColor = color;
    }

    /**
     * How to handle non quadratic images
     * 
     * @param mode the center mode
     */
    public void setCenterMode(CENTER_MODE mode) {
        this.centerMode = mode;
    }

    /**
     *
     * Set the border for the image on size and color
     * 
     * @param size the border size
     * @param color the border color
     */
    public void setBorder(int size, Color color) {
        borderSize = size;
        borderColor = color;
    }

    /**
     * Set special reflection border behavior
     * 
     * @param paintForImage true to paint the border for the complete image
     *          (image and reflection)
     * 
     */
    public void setReflectBorder(boolean paintForImage) {
        this.reflectBorder = paintForImage;
    }

    /**
     * Set a bg color for the label, to build a shadow behind the label
     * 
     * @param color pass null to disable the label background
     * @param radius the bg will extend by this radius
     */
    public void setLabelBg(Color color, int radius) {
        this.labelBg = color;
        labelBgRadius = radius;
    }

    /**
     * Compute the new image dimension
     * 
     * @param origImageDimension
     * @return
     */
    private Dimension getFrameDimension(Dimension origImageDimension) {
        // In percent mode, 50 applied to a 400 by 300 image gives a 200 by 150 frame. Integer
        // division truncates.
        int imgWidth = percentSize ? (origImageDimension.width * width / 100) : width;
        int imgHeight = percentSize ? (origImageDimension.height * height / 100) : height;
        return new Dimension(imgWidth, imgHeight);
    }

    /**
     * Compute the target image dimension
     * 
     * @param origImageDimension
     * @param frameSize
     * @return
     */
    private Dimension getImageTargetDim(Dimension origImageDimension, Dimension frameSize) {
        // Only fixed-size frames in center or baseline mode keep the aspect ratio. A 400 by 200
        // image in a 100 by 100 frame gives factor 4 and a size of 100 by 50.
        if (percentSize || centerMode == CENTER_MODE.autoscale) {
            return frameSize; //just reuse frame
        } else if (origImageDimension.width == origImageDimension.height) {
            return frameSize; //quadratic -> just reuse frame
        } else if (origImageDimension.width < origImageDimension.height) { //portrait
            double factor = (double)origImageDimension.height / (double)frameSize.height;
            return new Dimension((int)Math.round((double)origImageDimension.width / factor), frameSize.height);
        } else { //landscape
            double factor = (double)origImageDimension.width / (double)frameSize.width;
            return new Dimension(frameSize.width, (int)Math.round((double)origImageDimension.height / factor));
        }
    }

    /**
     * Compute the y offset for the image
     * 
     * @param frame
     * @param image
     * @return
     */
    private int getYOffset(Dimension frame, Dimension image) {
        // The offset is the free height left above the image. Landscape images in baseline mode
        // are pushed down by all of it.
        int offset = frame.height - image.height;
        switch (centerMode) {
        case autoscale:
            return 0;
        case center:
            return offset / 2;
        case baseline:
            return offset;
        default:
            return 0;
        }
    }

    /**
     * The rectangle is shifted and shrunk by the stroke width so the wide stroke, which is
     * centered on the path, stays inside the original bounds. The passed rectangle is modified.
     */
    private void drawBorder(Rectangle position, Graphics2D g) {
        if (borderSize > 0) {
            position.x += borderSize / 2;
            position.y += borderSize / 2;
            position.height -= borderSize;
            position.width -= borderSize;
            g.setColor(borderColor);
            g.setStroke(new BasicStroke(borderSize));
            g.drawRect(position.x, position.y, position.width, position.height);
        }
    }

    /**
     * Set the start alpha for the reflection
     * 
     * @param alpha 0 <= alpha <= 255
     */
    public void setStartAlpha(int alpha) {
        // Values are clamped to 0 to 255, so out-of-range input never reaches the Color
        // constructor.
        this.alpha = (alpha < 0) ? 0 : ((alpha > 255) ? 255 : alpha);
    }

    /**
     * Extend the size of the new image by this insets
     * 
     * @param margin the insets value
     */
    public void setMargin(Insets margin) {
        this.margin = margin;
    }

    /**
     * Weighted RGB scaled by alpha, so fully transparent pixels have luminance 0 and cannot win in
     * filterGlow.
     */
    private float getLuminance(int argb) {
        int mask = 0xff; // mask = ff
        int r = argb >> 16 & mask;
        int g = argb >> 8 & mask;
        int b = argb & mask;
        int a = argb >> 24 & mask;
        float lum = (0.3f * r + 0.59f * g + 0.11f * b) * a;
        return lum;
    }

    /**
     * Scales only the alpha channel. dim is expected in the range 0 to 1, so the result fits back
     * into 8 bits.
     */
    private int dim(int argb, float dim) {
        int a = (argb >> 24) & (0x000000ff);
        a = (int)(a * dim);
        return (a << 24) + (argb & 0xffffff);
    }

    /**
     * filter for the glow effect on the label
     * 
     * @param input
     * @param radius
     * @param clip the area to calculate the glow
     * @return
     */
    public BufferedImage filterGlow(BufferedImage input, int radius, Rectangle clip) {
        // Pixels outside the clip, and pixels with no lit neighbor, stay fully transparent in the
        // result.
        BufferedImage dest = new BufferedImage(input.getWidth(), input.getHeight(), input.getType());
        for (int x = clip.x; x < clip.width + clip.x; x++) {
            for (int y = clip.y; y < clip.height + clip.y; y++) {
                int lightest = 0;
                float lum = 0;
                float dist = Float.MAX_VALUE;
                // For each pixel, picks the neighbor within the radius that has the highest
                // luminance after a linear distance falloff. The cost is (2r+1)² reads per pixel.
                for (int i = -radius; i <= radius; i++) {
                    for (int j = -radius; j <= radius; j++) {
                        int test = getARGB(input, x + i, y + j);
                        float testDist = (float)Math.sqrt(i * i + j * j);
                        // A radius of 0 is never reached here, because createReflection only calls
                        // the shadow path when radius > 0.
                        float testLum = getLuminance(test) * (1 - testDist / radius);
                        if ((testLum > lum) && (testDist <= radius)) {
                            lightest = test;
                            lum = testLum;
                            dist = testDist;
                        }
                    }
                }
                if (lum > 0) {
                    int dim = dim(lightest, 1 - dist / radius);
                    dest.setRGB(x, y, dim);
                }
            }
        }
        return dest;
    }

    /**
     * Coordinates outside the image read as transparent black, so the neighborhood may run past
     * the edges.
     */
    private int getARGB(BufferedImage img, int x, int y) {
        if (x >= 0 && y >= 0 && x < img.getWidth() && y < img.getHeight()) {
            return img.getRGB(x, y);
        } else {
            return 0;
        }
    }

    private void drawLabel(String label, Font font, Color color, Graphics2D g, int maxWidth, int y) {
        FontMetrics metrics = g.getFontMetrics(font);
        String display = label;
        // Shortens the text one character at a time and appends "..." until it fits maxWidth.
        for (int length = label.length(); metrics.stringWidth(display) > maxWidth;) {
            length--;
            display = label.substring(0, length) + "...";
        }
        Rectangle2D bounds = metrics.getStringBounds(display, g);
        g.setFont(font);
        g.setColor(color);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The text is centered horizontally across maxWidth starting at x 0. y is the vertical
        // center of the text box.
        g.drawString(display, (int)((maxWidth - bounds.getWidth()) / 2),
            y - (int)(bounds.getHeight() / 2) + metrics.getAscent());
    }

    private void drawLabelShadow(String label, Font font, Color color, Graphics2D g, Rectangle imgFrame) {
        // The buffer covers the current clip, which createReflection has set to the reflection
        // area.
        Rectangle clip = g.getClip().getBounds();

        //Erzeuge image buffer für die bg rechteck
        BufferedImage blurImg = new BufferedImage(clip.width, clip.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D bg = (Graphics2D)blurImg.getGraphics();
        //Male bg rechteck
        FontMetrics m = g.getFontMetrics(font);
        String display = label;
        for (int x = label.length(); m.stringWidth(display) > clip.width;) {
            x--;
            display = label.substring(0, x) + "...";
        }
        Rectangle2D r = m.getStringBounds(display, g);
        bg.setFont(font);
        bg.setColor(labelBg);
        bg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        bg.drawString(display, (int)((clip.width - r.getWidth()) / 2), (int)(r.getHeight() / 2) + m.getAscent());
        Rectangle effectClip;
        // When the shadow color equals the background, the glow is only computed under the image
        // width, which limits the loop cost. Otherwise the whole clip is processed.
        if (labelBg.equals(bgColor)) {
            effectClip = new Rectangle((clip.width - imgFrame.width) / 2, 0, imgFrame.width, clip.height);
        } else {
            effectClip = new Rectangle(0, 0, clip.width, clip.height);
        }
        // Text is drawn without antialiasing both before and after the glow, so partly transparent
        // edge pixels do not feed the luminance search.
        blurImg = filterGlow(blurImg, labelBgRadius, effectClip);

        //Textkonturen malen
        bg = (Graphics2D)blurImg.getGraphics();
        bg.setFont(font);
        bg.setColor(color);
        bg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        bg.drawString(display, (int)((clip.width - r.getWidth()) / 2), (int)(r.getHeight() / 2) + m.getAscent());

        //Zeichne image
        g.drawImage(blurImg, clip.x, clip.y, new Color(0, 0, 0, 0), null);
    }

    /**
     * Draws an image with reflection. If the actual image size is not quadratic,
     * it will be scaled to the frame or put into the center or at the bottom of
     * that.
     * 
     * @param img
     * @return
     */
    public Image createReflection(Image img) {
        // Without a label, the label color and font are never used.
        return createReflection(img, null, null, null);
    }

    /**
     * Same as #createReflection(Image) but including a label on the reflection
     * image
     * 
     * @param img
     * @param label
     * @param labelColor
     * @param labelFont
     * @return
     */
    public Image createReflection(Image img, String label, Color labelColor, Font labelFont) {
        //Compute sizes
        Dimension origDim = new Dimension(img.getWidth(null), img.getHeight(null));
        Dimension frameDim = getFrameDimension(origDim);
        Dimension imageDim = getImageTargetDim(origDim, frameDim);
        // The image's top offset includes the top margin. The frame is then grown by all four
        // margins, so the image is centered horizontally inside that padded width.
        int imageOffset = getYOffset(frameDim, imageDim) + margin.top;
        frameDim.height += margin.top + margin.bottom;
        frameDim.width += margin.left + margin.right;
        int imageOffsetX = (frameDim.width - imageDim.width) / 2;

        int imageBottomY = imageOffset + imageDim.height;
        //Compute reflection size
        int reflectHeight = percentReflect ? reflectSize * frameDim.height / 100 : reflectSize;
        int totalHeight = frameDim.height + reflectHeight;
        //Init graphics
        BufferedImage newImage = new BufferedImage(frameDim.width, totalHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D)newImage.getGraphics();
        g.setColor(bgColor);
        g.fillRect(0, 0, frameDim.width, totalHeight);
        // Scaled draw of the upright image. Transparent areas are filled with bgColor.
        g.drawImage(img, imageOffsetX, imageOffset, imageDim.width, imageDim.height, bgColor, null);

        if (reflectHeight > 0) {
            //Create reverse image
            Shape origClip = g.getClip();
            // Without a reflected border, the mirrored copy is clipped inside the border strokes
            // so no border pixels show up in the reflection.
            if (!reflectBorder) {
                Rectangle newClip = new Rectangle(imageOffsetX + borderSize, imageBottomY, imageDim.width
                    - borderSize * 2, reflectHeight);
                g.setClip(newClip);
            }
            // Source corners from bottom-left to top-right flip the image vertically into a slot
            // directly below it. The part below reflectHeight is covered later by the opaque end
            // of the gradient or falls off the canvas.
            g.drawImage(img, imageOffsetX, imageBottomY, imageOffsetX + imageDim.width, imageOffset + imageDim.height
                * 2, 0, origDim.height, origDim.width, 0, bgColor, null);
            // The clip is restored before the borders are drawn, so the main border is not
            // clipped.
            g.setClip(origClip);
        }

        //border
        drawBorder(new Rectangle(imageOffsetX, imageOffset, imageDim.width, imageDim.height), g);
        if (reflectHeight > 0) {
            if (reflectBorder) {
                // Starting one pixel higher joins the mirrored border to the upper one without a
                // gap.
                drawBorder(new Rectangle(imageOffsetX, imageBottomY - 1, imageDim.width, imageDim.height), g);
            }
            //Create gradient
            Color startColor = new Color(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), alpha);
            Color endColor = new Color(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), 255);
            GradientPaint paint = new GradientPaint(0, imageBottomY, startColor, 0, imageBottomY + reflectHeight,
                    endColor);
            g.setPaint(paint);
            // Filling down to totalHeight overshoots the canvas, which only means the fill is
            // clipped at the bottom edge.
            g.fillRect(0, imageBottomY, frameDim.width, totalHeight);

            //Draw Label
            if (label != null) {
                Rectangle newClip = new Rectangle(0, imageBottomY, (int)frameDim.getWidth(), reflectHeight);
                g.setClip(newClip);
                // The glow is skipped when no shadow color or radius is set, or when the overlay
                // starts fully opaque.
                if (labelBg == null || labelBgRadius <= 0 || alpha == 255) {
                    drawLabel(label, labelFont, labelColor, g, (int)frameDim.getWidth(), imageBottomY + reflectHeight / 2);
                } else {
                    drawLabelShadow(label, labelFont, labelColor, g, new Rectangle(imageOffsetX, imageOffset,
                        imageDim.width, imageDim.height));
                }
            }
        }
        g.dispose();
        return newImage;
    }

    public static void main(String[] args) {
        ImageIcon img = new ImageIcon("/home/demo/Pictures/sample.jpg");
        ImageReflection ref = new ImageReflection();
        ref.setReflectionSize(40, false);
        ref.setTargetSize(200, 200, false);
        ref.setCenterMode(CENTER_MODE.baseline);
        ref.setReflectionBGColor(Color.BLUE);
        ref.setBorder(3, Color.GRAY);
        ref.setStartAlpha(100);
        ref.setReflectBorder(false);
        ref.setMargin(new Insets(200, 100, 200, 100));
        ref.setLabelBg(Color.BLUE, 5);
        JFrame f = new JFrame();
        JLabel l = new JLabel(new ImageIcon(ref.createReflection(img.getImage(),
                "TestlabelTestlabelTestlabelTestlabelTestlabelTestlabelTestlabelTestlabelTestlabelTestlabelTestlabelTestlabelTestlabelTestlabelTestlabelTestlabelTestlabelTestlabelTestlabelTestlabelTestlabel",
                Color.WHITE, new Font("Serif", Font.BOLD, 12))));
        f.setBackground(Color.GRAY);
        l.setBackground(Color.GRAY);
        l.setOpaque(false);
        f.setLayout(new BorderLayout());
        f.add(l, BorderLayout.CENTER);
        f.pack();
        f.setVisible(true);
        f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    }

}
