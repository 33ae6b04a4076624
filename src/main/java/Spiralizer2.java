import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;

import javax.swing.JApplet;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//*************************************************************************************
//Program name:  Spiralizer
//
//Description: Uses concentric circles to generate a fun spiral pattern on the applet.
//             All user input is handled by three listeners. The input is determined by
//             the rotation angle (0 being a circle), whether or not to connect the dots,
//             and the drawing speed.
//*************************************************************************************
public class Spiralizer2 extends JApplet
{   
    private static final long serialVersionUID = 1L;

    private JSlider angleSlider; //Angle slider
    private JLabel angleLabel;   //Angle label
    private JLabel percentLabel; //Percent filled label
    private MyCanvas canvas = new MyCanvas(); //Canvas

    volatile BufferedImage offscreenImg = null; 

    volatile Graphics2D offGfx = null;
    volatile Graphics2D visibleGfx = null;

    private volatile RepaintThread repaintThread;
    private volatile int totalThreads = 1;
    private volatile int currentThread = 1;
    private final Object drawLock = new Object(); //One lock shared by every drawing thread

    private int rotAngle = 0;      //Rotation angle
    private final int maxRotation = 3600; //Max angle
    private final double rStart = 3;     //Initial radius
    private final double rIncrementer = 2; //Amount to increment r by 
    private final int itterations = 111;   //Number of total shapes to draw
    private final int shapeScale = 5;      //Size multiplier for shapes
    private final int canvasSize = 500;    //Size of canvas
    private final int lineWidth = 2;       //draw line width
    private final int maxDelay = 10;       //Maximum delay
    private int delay = 0;                 //Delay per shape, in units of 50 ms
    private boolean connect = false;       //Connect dots?
    private static final Color[] spectrum = {Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, //Rainbow colors, center
        Color.BLUE, new Color(75, 0, 130), new Color(143, 0, 255)};                                //outwards, indigo and violet last

    private volatile boolean graphicsAreSet = false; //If true, size of canvas has already been determined

    private int totalPix = canvasSize*canvasSize;
    DecimalFormat Format = new DecimalFormat("#0.000"); //To remove gazillions of digits.. no int division

    /************************************************************
    *                       Class MyCanvas
    ************************************************************/

    //*************************************************************************************
    //Class Name:  MyCanvas
    //
    //Description: Nested class to repaint spiral drawing whenever user does something. 
    //             Every action triggers a new repaint.
    //*************************************************************************************
    private class MyCanvas extends Canvas
    {
        private static final long serialVersionUID = 1L;

        //*************************************
        //Method: paint
        //
        //Description: Starts a new thread
        //             that draws the spiral
        //
        //Parameters: Graphics
        //
        //Returns:    Void
        //*************************************
        public void paint  (Graphics g)
        {
            // Each time the canvas is painted, a fresh drawing starts, which also makes any
            // earlier drawing stop.
            startDrawThread();
        }

    }//End of MyCanvas
    
    //*************************************
    //Method: Constructor
    //
    //Description: Initializes the GUI.
    //
    //Parameters: 
    //
    //Returns:   Void
    //*************************************
    public Spiralizer2()
    {
        setLayout(new BorderLayout());   
        // The extra 70 pixels on top of the canvas height leave room for the slider, check box and
        // percentage rows.
        setSize(new Dimension(canvasSize, canvasSize + 70));

        JPanel outerPanel = new JPanel(new BorderLayout());
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel canvasPanel = new JPanel();

        canvas.setVisible(true); //Nest and center canvas inside this panel
        canvas.setPreferredSize(new Dimension(canvasSize, canvasSize)); //Sets size of canvas
        canvasPanel.add(canvas);

        angleSlider = new JSlider(0, maxRotation, rotAngle); angleSlider.setPreferredSize(new Dimension(360, 30)); 
        angleSlider.addChangeListener(new angleListener());
        angleLabel = new JLabel("<html>" + (double)rotAngle/10 +"&#186</html>");

        JPanel anglePanel = new JPanel();
        anglePanel.add(new JLabel("Angle: ")); anglePanel.add(angleSlider); anglePanel.add(angleLabel);

        JCheckBox connectDots = new JCheckBox("Connect Dots?");
        connectDots.setSelected(false);  
        connectDots.addItemListener(new checkBoxListener()); 
        
        JLabel delayLabel = new JLabel("     Drawing speed: ");
        // The slider starts at maxDelay, which the delay listener reads as no delay at all.
        JSlider delaySlider = new JSlider(0, maxDelay, maxDelay); delaySlider.setPreferredSize(new Dimension(200, 30));
        delaySlider.addChangeListener(new delayListener()); 
        
        JPanel checkBoxPanel = new JPanel();
        checkBoxPanel.add(connectDots); checkBoxPanel.add(delayLabel); checkBoxPanel.add(delaySlider);

        percentLabel = new JLabel("Percent filled: 0.000");
        JPanel percentPanel = new JPanel();
        percentPanel.add(percentLabel);

        mainPanel.add(anglePanel, BorderLayout.SOUTH);
        mainPanel.add(canvasPanel, BorderLayout.CENTER);

        outerPanel.add(mainPanel, BorderLayout.CENTER);
        outerPanel.add(checkBoxPanel, BorderLayout.SOUTH);

        add(outerPanel, BorderLayout.CENTER);
        add(percentPanel, BorderLayout.SOUTH);
        setVisible(true);



    }

    //********************************************************
    //                  Class angleListener
    //********************************************************

    //*************************************
    //Class:  angleListener
    //
    //Description: Detects movement on slider to adjust angle
    //
    //Returns:     Void
    //*************************************
    public class angleListener implements ChangeListener
    {

        /*Takes the value of the slider and updates the rot angle. Then updates the
        visible value of the label and repaints the canvas
        */
        public void stateChanged (ChangeEvent e)
        {
            JSlider source = (JSlider)e.getSource();  //Probably prettier way to do this, but we only have one slider

            // The slider runs from 0 to 3600 in tenths of a degree; the label divides by 10, so
            // 455 shows as 45.5 degrees.
            rotAngle = source.getValue();
            angleLabel.setText("<html>" + (double)rotAngle/10 + "&#186</html>");

            startDrawThread();

        }
    }  
    //********************************************************
    //                  Class checkBoxListener
    //********************************************************

    //*************************************
    //Class:  checkBoxListener
    //
    //Description: Detects whether dots 
    //             should be connected or not
    //
    //Returns:     Void
    //*************************************
    public class checkBoxListener implements ItemListener
    {
        //Listens for checkboxlisteners in case they deselect or select. Either or, update connect then repaint canvas
        public void itemStateChanged(ItemEvent e)
        {
            // Only SELECTED and DESELECTED states set connect; either way the spiral is drawn again.
            if (e.getStateChange() == ItemEvent.DESELECTED)
                connect = false;

            else if (e.getStateChange() == ItemEvent.SELECTED)
                connect = true;

            startDrawThread();
        }
    } 
    //********************************************************
    //                  Class delayListener
    //********************************************************

    //*************************************
    //Class:  delayListener
    //
    //Description: Detects movement on slider to adjust delay
    //
    //Returns:     Void
    //*************************************
    public class delayListener implements ChangeListener
    {

        //Reads in what is on slider and updates delay and repaints the canvas
        public void stateChanged (ChangeEvent e)
        {
            JSlider source = (JSlider)e.getSource();  
            // Only reacts once the slider is let go, so dragging it does not start a new drawing
            // at every step.
            if (!source.getValueIsAdjusting())   //Slider covers range from 0 to the max delay
            {    //Subtracted source value from max delay because otherwise delay runs backwards (more right, less delay)
                // Turned around so the right end of the slider means no delay: a slider at 10
                // gives delay 0, and a slider at 0 gives delay 10, or 500 ms per shape.
                delay = maxDelay - source.getValue();     
                startDrawThread();
            }
        }

    }  

    public void startDrawThread()
    {
        //Increments total threads and currenr thread to the same number. 
        //No thread will continue after currentThread increments because 
        //they check the number at various spots.
        totalThreads++;
        // Every call takes a new, higher number; each running thread compares its own number with
        // currentThread and quits at the next check once a newer thread has started, so only the
        // latest drawing continues.
        currentThread = totalThreads;

        //Creates a new thread. Need this, or the first thread will check for other immediate 
        //changes to this variable, find it doesnt hold its number anymore, and terminate right away
        repaintThread = new RepaintThread(currentThread);           
        repaintThread.start();
    }

    class RepaintThread extends Thread 
    {
        private volatile int threadNumber = 0;  
        private int colorPix = 0;

        RepaintThread(int threadNumber) 
        { 
            this.threadNumber = threadNumber; 
        }

        //******************************************
        //Method: run
        //
        //Description: Invokes a thread upon repaint
        //
        //Parameters: 
        //
        //Returns:    Void
        //*******************************************
        public void run()
        {
            // A newer thread may already have started before this one runs, so it quits before
            // touching the shared image.
            if (threadNumber != currentThread)  //Check to see if another thread has expired this one
                return;                          //before threads impacts any important variables

            synchronized (drawLock)   //All threads draw on the same offscreen image, so an older one
            {                         //finishes its shape and quits before a newer one clears it
                paintSpiral();
            }

            return;
        }

        //*************************************
        //Method: updatePercent
        //
        //Description: Counts the non-black pixels
        //             and shows the filled percentage
        //
        //Parameters: 
        //
        //Returns:    Void
        //*************************************
        private synchronized void updatePercent()
        {
            // Counts every pixel that is not pure black; antialiased edges count as filled as
            // well.
            for (int x = 0; x < canvasSize; x++)           //Loops through canvas pixels
            {
                for (int y = 0; y < canvasSize; y++)
                {
                    // colorPix is reset to 0 at the start of paintSpiral, and this method is only
                    // called from there, so the count starts from zero each time.
                    if (offscreenImg.getRGB(x,y) != Color.BLACK.getRGB())  //If the pixel isn't black, increase colored count
                        colorPix++;
                }
            }
            // totalPix is canvasSize squared, 250000 pixels. For example, 62500 colored pixels
            // shows 25.000 %.
            String percentFilled = Format.format(((double)colorPix/totalPix)*100);       
            percentLabel.setFont(new Font("Arial", Font.BOLD, 14));
            percentLabel.setText("Percent filled:  " + percentFilled + " %");  //Display percentage
        }

        //*************************************
        //Method: paintSpiral
        //
        //Description: Paints the spiral according
        //             to the variables set
        //
        //Parameters: 
        //
        //Returns:    Void
        //*************************************
        private synchronized void paintSpiral()
        {     
            int xCenter = canvas.getWidth()/2;     //Sets center at middle of canvas
            int yCenter = canvas.getHeight()/2;    //regardless of what size canvas is
            int shapeCenterX = 0;
            int shapeCenterY = 0;
            // spectrum holds the seven rainbow colors; len must be at least 1, and at most
            // itterations (111), or shapesPerColor becomes 0 and the division by it in the loop
            // throws.
            int len = spectrum.length;  //this doesnt have to be static, but i thought why not?
            // With 7 colors, 111/7 gives 15 shapes per color, covering shapes 0 to 104.
            int shapesPerColor = itterations/len;
            int lastX = xCenter;
            int lastY = yCenter;                              //Inital xy is center for line purposes

            double radius = rStart;
            double curAngle = 0;
            
            colorPix = 0;
            // Checked again before the shared graphics are set up or cleared, so an outdated
            // thread does not wipe the image a newer one is drawing.
            if (threadNumber != currentThread)   //Same thread killing logic as above method
                return;  




            // The graphics are made on the first draw, once the canvas is on screen, because
            // getGraphics can give nothing before then; the offscreen image is fixed at canvasSize
            // even if the canvas changes size later.
            if (!graphicsAreSet)                  //never need to run this after the first time
            {
                visibleGfx = (Graphics2D)canvas.getGraphics();
                visibleGfx.setBackground(Color.BLACK);

                offscreenImg = new BufferedImage(canvasSize, canvasSize, BufferedImage.TYPE_INT_RGB); //Draws image to be put onto canvas
                offGfx = (Graphics2D)offscreenImg.getGraphics();
                offGfx.setBackground(Color.BLACK);

                graphicsAreSet = true;                //sets to true so this calculation is never done again
            }
            // Each draw starts from an all-black image, which is also what updatePercent counts as
            // empty.
            offGfx.setColor(Color.BLACK);         //Sets the entire offscreen image to black 
            offGfx.fillRect(0, 0, canvasSize, canvasSize);   //This acts like a mask if i dont have to clear and redraw canvas every time

            offGfx.setColor(getForeground());

            offGfx.setStroke(new BasicStroke(lineWidth));
            offGfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);  //Antialias ovals

            for (int i = 0; i <= itterations; i++)
            {
                // Checked once per shape, so a change in the controls stops an older drawing
                // within one shape plus its sleep.
                if (threadNumber != currentThread)   //Same thread killing logic as above method
                    return;                      

                //Loops through spectrum colors, giving equal weighting to all
                //When colors assigned to color array isnt divisible by amount of shapes, it goes to last color
                if (i >= len*shapesPerColor)

                    offGfx.setColor(spectrum[len - 1]);  //last color

                else
                    offGfx.setColor(spectrum[i/shapesPerColor]);


                // curAngle/10 turns tenths of a degree into degrees before the conversion to
                // radians; the cast truncates toward zero, so points slightly left of or above the
                // center round inward.
                shapeCenterX = xCenter + (int)(Math.cos(Math.toRadians((curAngle/10))) * radius); //convert angle to radians
                shapeCenterY = yCenter + (int)(Math.sin(Math.toRadians((curAngle/10))) * radius);
                //cos handles x, sine handles y, updated global center (in case someone resized  
                // applet) and multiply by the radius to direct amount above global center
                offGfx.fillOval(shapeCenterX - i/shapeScale - (lineWidth + 1), 
                        shapeCenterY - i/shapeScale - (lineWidth + 1),
                        2*i/shapeScale + (2*(lineWidth + 1)), 
                        2*i/shapeScale + (2*(lineWidth + 1)));                        // Should grow shape by scale and keeps shape centered 
                // around x and y. Multiply by 2 because width/height go half size either way

                if (connect)    //If this is set, connect shapes to previous shape
                {
                    offGfx.drawLine(lastX, lastY, shapeCenterX, shapeCenterY);
                }

                try                     //Delays drawing to show pieces individually
                {
                    // Delay is in steps of 50 ms, so the slowest setting, 10, waits 500 ms per
                    // shape; at 0 there is no sleep and the image is shown only once, after the
                    // loop.
                    if (delay != 0)

                        Thread.sleep(delay*50);  //Multiply by 50 for half seconds worth of delay with max delay at 10
                } 
                catch (InterruptedException e)
                {

                    // Being interrupted ends the drawing without showing the image or updating the
                    // percentage.
                    return;
                }

                radius += rIncrementer;                  //radius increases per layer  

                // Angles are kept in tenths of a degree, so 3600 is one full turn; a slider value
                // of 900 steps 90 degrees per shape, and the modulo keeps curAngle below 3600.
                curAngle = (curAngle + rotAngle)%(maxRotation);       //Angle increments per layer as well     
                //      % keeps value from going outside intended range  
                lastX = shapeCenterX;                   //Updates last center points for lines
                lastY = shapeCenterY;

                // Checked again after the sleep so an outdated thread does not copy its half-drawn
                // image over the screen.
                if (threadNumber != currentThread)   //Same thread killing logic as above method
                    return;         
                // With a delay the image is copied to the screen after every shape, so the spiral
                // can be seen building up.
                if (delay != 0)    //Actually draws the offscreen image to the visual screen
                {
                    visibleGfx.drawImage(offscreenImg, 0, 0, canvas);
                }
                if (threadNumber != currentThread)   //Same thread killing logic as above method
                    return; 
            }
            if (threadNumber != currentThread)   //Same thread killing logic as above method
                return;  

            // With no delay the finished image is copied to the screen in one go.
            if (delay == 0)
                visibleGfx.drawImage(offscreenImg, 0, 0, canvas);    
            // The percentage is only worked out for drawings that ran to the end without being
            // replaced.
            updatePercent();

            return;
        }
    }



    public void init()
    {
        // This makes a second, separate applet object whose parts are never shown; the object the
        // browser loads was already built by its own constructor.
        new Spiralizer2(); //Runs program
    }



} //End of class
