import javax.swing.JFrame;

//*************************************************************************************
//Program name:  Spiralizer2Viewer
//
//Description: Does the applet host's part, because no applet host runs on a current JDK:
//             builds the applet, puts it in a window, calls init() and start(), shows it.
//*************************************************************************************
public class Spiralizer2Viewer
{
    public static void main(String[] args)
    {
        Spiralizer2 applet = new Spiralizer2();
        JFrame frame = new JFrame("Spiralizer");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(applet);
        applet.init();
        applet.start();
        // Packed only after init() and start(), so the frame is sized to hold the components
        // init() added.
        frame.pack();
        frame.setVisible(true);
    }
}
