import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet
{

    private boolean started = false;

    public static Display display;

	public static Main main;

	public static Keys mc;

	public static final String VERSION = "1.35.3";


    public void startApp()
    {
		
		//Читаем проперти для включения/выключения вибрации
		String vibrationProperty = getAppProperty("Vibration");
		if (vibrationProperty != null)
		{
			// Only when the property is present: "on", in any letter case, turns on both vibration
			// and hasVibration (the vibration options), and any other value turns both off.
			boolean vibration = vibrationProperty.toLowerCase().compareTo("on") == 0;
			GameCanvas.vibrationEnabled = vibration;
			GameCanvas.hasVibration = vibration;
		}
		//Читаем проперти для регулировки громкости мелодии и звуков
		String volumeProperty = getAppProperty("Sound-Volume-Percentage");
		if (volumeProperty != null)
		{
			//если проперти указана корректно
			try
			{
				int Mvolume = Integer.parseInt(volumeProperty.toLowerCase());
				// Volume is clamped to 10..90, so "5" gives 10 and "95" gives 90; a value that is
				// not a number goes to the catch and gets 50.
				if( Mvolume <= 10)  Mvolume = 10;
				else if(Mvolume >= 90) Mvolume = 90;
			
				GameCanvas.musicVolume = Mvolume;
			}

			//если в проперти указаны в поле «Sound-Volume-Percentage» «косяки» (не цифры), то ставим среднее значение
			catch(Exception e)
			{
				GameCanvas.musicVolume = 50;
				e.printStackTrace();
			}
		}
	
	
        // startApp runs again on every resume from pause, so setup happens once and only the
        // screen is shown again.
        if (!started)
        {
            main = this;
            if (GameCanvas.isFirstRun())
                GameCanvas.languageIndex = 0;
            else
                GameCanvas.languageIndex = GameCanvas.readIntRecord(7);
            display = Display.getDisplay(this);
            mc = new Keys();
            started = true;
        }

        display.setCurrent(mc);
    }

    public void pauseApp(){}
	
    /**
     * The resource holds an int count followed by that many readUTF strings; returns the count,
     * and a read error is rethrown unchecked.
     */
    public static int initStrings(String path) 
    {
        int size = 0;
        try
        {
            DataInputStream inputStream = null;
            // Class.getResourceAsStream on String resolves a relative name against String's
            // package, so the path needs a leading slash.
            InputStream file = path.getClass().getResourceAsStream(path);
            inputStream = new DataInputStream(file);
            size = inputStream.readInt();
            GameCanvas.strings = new String[size];
            for (int i = 0; i < size; i++)
                GameCanvas.strings[i] = inputStream.readUTF();
            inputStream.close();
            inputStream = null;
            file = null;
        }
        catch (IOException e){throw rethrow(e);}
        return size;
    }

    public static String[] readLanguage(String path)
    {
        String[] strings = null;
        try
        {
            DataInputStream inputStream = null;
            InputStream file = path.getClass().getResourceAsStream(path);
            inputStream = new DataInputStream(file);
            int size = inputStream.readInt();
            strings = new String[size];
            for (int i = 0; i < size; i++)
                strings[i] = inputStream.readUTF();
            inputStream.close();
            inputStream = null;
            file = null;
        }
        catch (IOException e){throw rethrow(e);}
        return strings;
    }

    public void destroyApp(boolean param){notifyDestroyed();}

    public void exitMidlet(){destroyApp(true);}

    // Passes a checked exception on to the caller unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast throws the original exception as is; the return type only lets
        // callers write throw rethrow(e).
        throw (T) thrown;
    }
}
