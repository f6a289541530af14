/*
 * No-op hooks for playing, stopping and loading sounds, plus a static helper that turns a string
 * of hex digit pairs into bytes; soundEnabled starts false.
 */
package unnamed;

public class BaseSoundPlayer {

	public boolean soundEnabled = false;

	public BaseSoundPlayer() {
	}

	public void playSound(int soundNum, int volume, int panning, int loop) {
	}

	public void stopSound(int num, int token) {
	}
	
	public static byte[] hexToBytes(String str) throws Exception {
		byte[] bytes;

		if(str.length() % 2 != 0)
		{
			throw new Exception("Must be an even number of hex digits");
		} else
		{
			bytes = new byte[str.length() / 2];
			for(int i = 0; i < bytes.length; i++)
			{
				String s = str.substring(2 * i, 2 * i + 2);
				// Integer.parseInt accepts a leading sign, so a pair like "-1" would parse without
				// this check.
				if(s.charAt(0) == '-')
				{
					throw new Exception("Invalid hex digit: -");
				}
				int value;
				try
				{
					value = Integer.parseInt(s, 16);
				}
				catch(NumberFormatException e)
				{
					throw new Exception("Invalid hex digits: " + s);
				}
				// The cast keeps the low 8 bits, so "ff" parses to 255 and is stored as -1.
				bytes[i] = (byte)value;
			}

		}
		return bytes;
	}

	public void loadSequences(byte[][] data) {
	}
}
