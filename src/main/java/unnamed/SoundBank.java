/*
 * Decodes ten hex strings into byte sequences when constructed and stores them in the static
 * sequences array, in the order listed. If any decode throws, the assignment is skipped, a message
 * is printed and sequences keeps its earlier value.
 */
package unnamed;

public final class SoundBank {

    public SoundBank()
    {
        try
        {
            byte tone0[] = HexDecoder.decodeHex("024A3A7125B9D1C9BD91D58DD1A5BDB80400871ACAEA2D1490A289452428A2D1490A28DB12418A2EC490628BB12418A28C490628B112418A2D1490A289452428A2D1490A2C9312418B22C490428DC12420A370490828DC0DC0DB0000");
            byte tone1[] = HexDecoder.decodeHex("024A3A610DBDB9D1A5B9D59404004518CAE6D8A2702B02D02CC2D02CC30C28C23027029028C29028C2CC26C27022C49B81B61B8289B0A408B126986D8000");
            byte tone2[] = HexDecoder.decodeHex("024A3A594D95B1958DD004000D28CAEB22C22800");
            byte tone3[] = HexDecoder.decodeHex("024A3A4D5DBDB80400131ACAEA26C26C27027026C000");
            byte tone4[] = HexDecoder.decodeHex("024A3A5131BDCDD00400211ACAEA3682CC2E82EC2EC2EC2CC22C25023049B60000");
            byte tone5[] = HexDecoder.decodeHex("024A3A5915B991A5B99C0400211ACAEA3682CC2E82EC2EC2EC2CC22C25023049B60000");
            byte tone6[] = HexDecoder.decodeHex("024A3A653995E1D13195D995B00400171ECAE5A0620A2702302B02F0310000");
            byte tone7[] = HexDecoder.decodeHex("024A3A5541D5B98DA004000920CAE62000");
            byte tone8[] = HexDecoder.decodeHex("024A3A512DA58DAC04000920CAE4E000");
            byte tone9[] = HexDecoder.decodeHex("024A3A694DD5C195C941BDDD95C804001B20CAE620A2702B02D03102702B0350350000");
            // The array position of each sequence is its index, so reordering the list changes
            // which index yields which sequence.
            sequences = (new byte[][] {
                tone0, tone1, tone2, tone3, tone4, tone5, tone6, tone7, tone8, tone9
            });
            // Returning here keeps the message for the failure path only.
            return;
        }
        catch(Exception e) { }
        System.out.println("Sound not supported");
    }

    /**
     * Static, so it is shared by every instance and replaced by each successful construction. It
     * stays null until one succeeds.
     */
    public static byte sequences[][];
}
