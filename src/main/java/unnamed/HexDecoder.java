/*
 * Provides a static decoder that turns a string of hex digit pairs into a byte array, one byte per
 * pair, alongside a muted flag and empty sound methods.
 */
package unnamed;

public class HexDecoder {

    public HexDecoder()
    {
        muted = false;
    }

    public void playSound(int num, int token)
    {
    }

    public void playNote(int soundNum, int volume, int panning, int loop)
    {
    }

    public void loadSequences(byte sequences[][])
    {
    }

    public static final byte[] decodeHex(String s)
        throws Exception
    {
        // Each byte needs two digits, so odd lengths are rejected; an empty string passes and
        // yields an empty array.
        if(s.length() % 2 != 0)
            throw new Exception("Must be an even number of hex digits");
        byte bytes[] = new byte[s.length() / 2];
        for(int i = 0; i < bytes.length; i++)
        {
            String pair = s.substring(i * 2, i * 2 + 2);
            // parseInt would accept a leading minus sign, so reject it explicitly
            if(pair.charAt(0) == '-')
                throw new Exception("Invalid hex digit: -");
            try
            {
                // parseInt gives 0..255 and the cast wraps values above 127, so "FF" becomes -1.
                bytes[i] = (byte)Integer.parseInt(pair, 16);
            }
            catch(NumberFormatException e)
            {
                // A pair such as "G1" turns into a checked Exception that quotes the pair.
                throw new Exception("Invalid hex digits: " + pair);
            }
        }

        return bytes;
    }

    public boolean muted;
}
