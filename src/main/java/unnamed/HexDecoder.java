package unnamed;

public class HexDecoder {

    public HexDecoder()
    {
        muted = false;
    }

    /**
     * Empty body; calls to it do nothing.
     */
    public void playSound(int i, int j)
    {
    }

    public void playNote(int i, int j, int k, int l)
    {
    }

    public void loadSequences(byte abyte0[][])
    {
    }

    public static final byte[] decodeHex(String s)
        throws Exception
    {
        // Two hex digits make one byte; an odd length is rejected before any work.
        if(s.length() % 2 != 0)
            throw new Exception("Must be an even number of hex digits");
        byte abyte0[] = new byte[s.length() / 2];
        for(int i = 0; i < abyte0.length; i++)
        {
            String s1 = s.substring(i * 2, i * 2 + 2);
            // parseInt would accept a leading minus sign, so reject it explicitly
            if(s1.charAt(0) == '-')
                throw new Exception("Invalid hex digit: -");
            try
            {
                // The cast maps values 128..255 to negative bytes, so "FF" becomes -1.
                abyte0[i] = (byte)Integer.parseInt(s1, 16);
            }
            catch(NumberFormatException numberformatexception)
            {
                throw new Exception((new StringBuffer()).append("Invalid hex digits: ").append(s1).toString());
            }
        }

        return abyte0;
    }

    public boolean muted;
}
