/*
 * Tests the spiral applet end to end by hosting it as the viewer does, then driving its sliders
 * and checkbox on the event thread and reading the result from the applet's offscreen image and
 * from the screen. Setup finds the controls by walking the component tree. A drawing counts as
 * finished once the percent label ends in "%" and no repaint thread is alive, and every test waits
 * on that through a polling helper. Teardown restores the speed and waits for idle before
 * disposing, so no drawing thread outlives a test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

//*************************************************************************************
//Tests the applet as a host sets it up: built, put in a shown frame, init() and start(),
//then used through its own controls. Needs a display (run under xvfb-run -a).
//*************************************************************************************
class Spiralizer2Test
{
    static final int BLACK = Color.BLACK.getRGB();
    static final int VIOLET = new Color(143, 0, 255).getRGB(); //Last spectrum color

    Spiralizer2 applet;
    JFrame frame;
    JSlider angle, speed;
    JCheckBox connectDots;
    JLabel angleLabel, percentLabel;
    Canvas canvas;

    @BeforeEach
    void showApplet() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            applet = new Spiralizer2();
            frame = new JFrame("Spiralizer");
            frame.add(applet);
            applet.init();
            applet.start();
            frame.pack();
            frame.setVisible(true);
        });
        List<Component> all = new ArrayList<>();
        collect(applet, all);
        for (Component c : all)
        {
            if (c instanceof JSlider s)
            {
                // The angle slider is the one whose maximum is 3600, so its value is in tenths of
                // a degree (455 shows as 45.5°); any other slider is taken as the speed slider.
                if (s.getMaximum() == 3600) angle = s; else speed = s;
            }
            else if (c instanceof JCheckBox b) connectDots = b;
            else if (c instanceof JLabel l && l.getText().contains("&#186")) angleLabel = l;
            else if (c instanceof JLabel l && l.getText().startsWith("Percent")) percentLabel = l;
            else if (c instanceof Canvas v) canvas = v;
        }
        // Waits for the drawing started by init() and start() to finish, so every test begins from
        // a complete first drawing.
        await(() -> percentLabel.getText().endsWith("%") && idle());
    }

    @AfterEach
    void close() throws Exception
    {
        // Clears any drag state left by a test first, since a speed change made while adjusting
        // starts no drawing; the fast speed replaces any slow drawing still running, and the wait
        // lets it end.
        SwingUtilities.invokeAndWait(() -> { speed.setValueIsAdjusting(false); speed.setValue(10); });
        await(Spiralizer2Test::idle);
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    static void collect(Component c, List<Component> all)
    {
        all.add(c);
        if (c instanceof Container k)
            for (Component child : k.getComponents())
                collect(child, all);
    }

    /**
     * Polls every 10 ms and fails the test with "timed out" once 60 seconds pass without the
     * condition holding.
     */
    static void await(BooleanSupplier done) throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean())
        {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            Thread.sleep(10);
        }
    }

    static boolean idle()
    {
        // getAllStackTraces only lists live threads, so this is true once every RepaintThread has
        // ended.
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof Spiralizer2.RepaintThread);
    }

    //Runs the action on the event thread and returns the pixels of the drawing it leads to
    int[] drawn(Runnable action) throws Exception
    {
        // Blanks the label before the action so the wait below cannot pass on the previous
        // drawing's percent text.
        SwingUtilities.invokeAndWait(() -> { percentLabel.setText(""); action.run(); });
        await(() -> percentLabel.getText().endsWith("%") && idle());
        return pixels();
    }

    int[] pixels()
    {
        // Copies the whole 500 by 500 image row by row, with a scan size of 500, into one array of
        // 250000 pixels.
        return applet.offscreenImg.getRGB(0, 0, 500, 500, null, 0, 500);
    }

    static int filled(int[] pixels)
    {
        return (int)Arrays.stream(pixels).filter(p -> p != BLACK).count();
    }

    int screen(int x, int y) throws Exception
    {
        Point p = canvas.getLocationOnScreen();
        // Robot reads the real screen colour at the canvas's on-screen origin plus the offset, so
        // this checks what was shown, not only the offscreen image.
        return new Robot().getPixelColor(p.x + x, p.y + y).getRGB();
    }

    @Test
    void firstDrawingRunsThroughTheSpectrumOutwards() throws Exception
    {
        assertEquals(Color.RED.getRGB(), applet.offscreenImg.getRGB(253, 250)); //Innermost shape
        assertEquals(VIOLET, applet.offscreenImg.getRGB(475, 250));             //Outermost shape
        assertEquals(Color.RED.getRGB(), screen(253, 250));
        assertEquals(VIOLET, screen(475, 250));
        assertTrue(percentLabel.getText().matches("Percent filled:  \\d+\\.\\d{3} %"), percentLabel.getText());
    }

    @Test
    void angleSliderTurnsTheSpiral() throws Exception
    {
        int[] straight = pixels();
        int[] turned = drawn(() -> angle.setValue(455));
        assertEquals("<html>45.5&#186</html>", angleLabel.getText());
        assertFalse(Arrays.equals(straight, turned));

        drawn(() -> angle.setValue(900)); //A quarter turn a shape: shape 111 stands at 270 degrees, straight above
        assertEquals(VIOLET, applet.offscreenImg.getRGB(250, 25));
    }

    @Test
    void connectDotsDrawsLinesAndClearingItRemovesThem() throws Exception
    {
        int[] plain = drawn(() -> angle.setValue(900));
        int[] connected = drawn(connectDots::doClick);
        assertTrue(filled(connected) > filled(plain));
        assertArrayEquals(plain, drawn(connectDots::doClick));
    }

    @Test
    void slowerSpeedShowsTheDrawingShapeByShape() throws Exception
    {
        long start = System.nanoTime();
        SwingUtilities.invokeAndWait(() -> { percentLabel.setText(""); speed.setValue(9); }); //50 ms a shape
        await(() -> {
            // True only mid-drawing: the innermost shape is already on screen while the outermost
            // is still black.
            try { return screen(253, 250) == Color.RED.getRGB() && screen(475, 250) == BLACK; }
            catch (Exception e) { throw new AssertionError(e); }
        });
        // The label is still blank, so the percentage is only written once the drawing ends.
        assertEquals("", percentLabel.getText());
        await(() -> percentLabel.getText().endsWith("%"));
        // With 112 shapes at 50 ms each, the full drawing must take at least 5600 ms, converted
        // here to nanoseconds.
        assertTrue(System.nanoTime() - start >= 112 * 50 * 1000000L);
        assertEquals(VIOLET, screen(475, 250));
    }

    @Test
    void percentLabelIsTheShareOfNonBlackPixels() throws Exception
    {
        int[] pixels = drawn(() -> angle.setValue(455));
        // The share of non-black pixels in the 250000; for example, 125000 filled pixels gives
        // "50.000".
        String percent = new DecimalFormat("#0.000").format(filled(pixels) * 100.0 / 250000);
        assertEquals("Percent filled:  " + percent + " %", percentLabel.getText());
    }

    @Test
    void newerDrawingStopsAnOlderOne() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> speed.setValue(9));
        //Wait until the slow drawing has laid shape 2 but not the last one
        await(() -> applet.offscreenImg.getRGB(259, 250) != BLACK && applet.offscreenImg.getRGB(475, 250) == BLACK);
        // The fast drawing at the new angle must leave the same pixels as a fresh drawing, so
        // nothing from the interrupted slow one may remain.
        int[] result = drawn(() -> { angle.setValue(455); speed.setValue(10); });
        assertArrayEquals(drawn(applet::startDrawThread), result);
    }

    @Test
    void speedSliderStartsNoDrawingWhileDragged() throws Exception
    {
        // While the slider is adjusting, the value change must start no repaint thread; ending the
        // adjustment then starts one.
        SwingUtilities.invokeAndWait(() -> { speed.setValueIsAdjusting(true); speed.setValue(0); });
        assertTrue(idle());
        SwingUtilities.invokeAndWait(() -> speed.setValueIsAdjusting(false));
        assertFalse(idle());
    }
}
